/*
 * Sets a view's alpha to one of two values fixed at construction, depending on whether it just
 * gained or lost focus.
 */
package app.effects;

import android.view.View;

public final class FocusAlphaListener implements View.OnFocusChangeListener {

    public final float focusedAlpha;
    public final float unfocusedAlpha;

    public FocusAlphaListener(float focusedAlpha, float unfocusedAlpha) {
        this.focusedAlpha = focusedAlpha;
        this.unfocusedAlpha = unfocusedAlpha;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        float alpha;
        if (hasFocus) {
            alpha = this.focusedAlpha;
        } else {
            alpha = this.unfocusedAlpha;
        }

        // Until the first focus change arrives, the view keeps whatever alpha it started with.
        v.setAlpha(alpha);
    }
}
