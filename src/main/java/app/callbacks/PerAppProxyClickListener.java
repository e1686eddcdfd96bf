/*
 * Closes PerAppProxyActivity when clicked; kind 0 and every other kind both call finish(), so the
 * kind does not change what happens.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;

import com.lanriza.vpn.ui.activities.PerAppProxyActivity;

public final class PerAppProxyClickListener implements View.OnClickListener {
    // Selects which click action this listener performs.
    public final int kind;
    public final PerAppProxyActivity activity;

    public PerAppProxyClickListener(PerAppProxyActivity perAppProxyActivity, int kind) {
        this.kind = kind;
        this.activity = perAppProxyActivity;
    }

    @Override
    public final void onClick(View view) {
        // Widened to Activity, since finish() is all either branch needs.
        Activity activity = this.activity;
        switch (this.kind) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                // Same action as kind 0.
                activity.finish();
                return;
            }
        }
    }
}
