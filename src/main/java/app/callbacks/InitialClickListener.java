/*
 * Handles clicks on InitialActivity by kind: 0 and 1 both open AuthActivity, and any other value
 * shows loading and calls ApiClient.loginById with an InitialCallback of kind 2 bound to the
 * activity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.vpn.api.ApiClient;
import com.lanriza.vpn.ui.activities.AuthActivity;
import com.lanriza.vpn.ui.activities.InitialActivity;

public final class InitialClickListener implements View.OnClickListener {
    // Selects which click action this listener performs.
    public final int kind;
    public final InitialActivity activity;

    public InitialClickListener(InitialActivity initialActivity, int kind) {
        this.kind = kind;
        this.activity = initialActivity;
    }

    @Override
    public final void onClick(View view) {
        InitialActivity initialActivity = this.activity;
        switch (this.kind) {
            case 0: {
                initialActivity.startActivity(new Intent(initialActivity, AuthActivity.class));
                return;
            }
            case 1: {
                // Same target as kind 0, so both kinds lead to the same screen.
                initialActivity.startActivity(new Intent(initialActivity, AuthActivity.class));
                return;
            }
            default: {
                initialActivity.showLoading();
                // The login result comes back through InitialCallback, not through this listener.
                ApiClient.loginById(initialActivity, new InitialCallback(initialActivity, 2));
                return;
            }
        }
    }
}
