/*
 * Closes the routing settings activity it was constructed with whenever a view it is set on is
 * clicked.
 */
package app.callbacks;

import android.view.View;

import com.lanriza.vpn.ui.activities.RoutingSettingsActivity;

public final class RoutingSettingsBackListener implements View.OnClickListener {

    public final RoutingSettingsActivity activity;

    public final int kind;

    public RoutingSettingsBackListener(RoutingSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        final RoutingSettingsActivity activity = this.activity;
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
