/*
 * Closes the routing activity it was constructed with whenever a view it is set on is clicked.
 */
package app.callbacks;

import android.view.View;

import com.lanriza.vpn.ui.activities.RoutingDirectActivity;

public final class RoutingDirectBackListener implements View.OnClickListener {

    public final RoutingDirectActivity activity;

    public final int kind;

    public RoutingDirectBackListener(RoutingDirectActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        final RoutingDirectActivity activity = this.activity;
        // Both branches call finish, so every value of kind gives the same result.
        switch (kind) {
            case 0 -> {
                activity.finish();
                return;
            }
            default -> {
                activity.finish();
                return;
            }
        }
    }
}
