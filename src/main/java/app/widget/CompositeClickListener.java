/*
 * Runs a wrapped click listener, then calls dismiss on the action runner. The mode only decides
 * whether a null listener is tolerated.
 */
package app.widget;

import android.view.View;

public final class CompositeClickListener implements View.OnClickListener {

    public final int mode;
    public final View.OnClickListener listener;
    public final ActionRunner actionRunner;

    public CompositeClickListener(View.OnClickListener listener, ActionRunner actionRunner, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.actionRunner = actionRunner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Mode 0 skips a null listener but still dismisses.
                if (listener != null) listener.onClick(view);
                actionRunner.dismiss();
                break;
            case 1: {
                listener.onClick(view);
                actionRunner.dismiss();
                break;
            }
            // Any mode other than 0 calls the listener without a null check, just as mode 1 does.
            default: {
                listener.onClick(view);
                actionRunner.dismiss();
                break;
            }
        }
    }
}
