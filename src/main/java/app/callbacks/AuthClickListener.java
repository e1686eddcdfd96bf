/*
 * Handles clicks on AuthActivity, with kind choosing the action: 0 closes the screen, 1 checks the
 * typed email and asks ApiClient to send a code, and any other value calls ApiClient.loginById.
 * Both requests show loading first and report back through an AuthResultCallback tied to the
 * activity.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;

import app.vpn.api.ApiClient;
import com.hjq.toast.Toaster;
import com.lanriza.vpn.R;
import com.lanriza.vpn.ui.activities.AuthActivity;

import kotlin.text.Regex;

public final class AuthClickListener implements View.OnClickListener {
    // Selects which click action this listener performs.
    public final int kind;
    public final AuthActivity activity;

    public AuthClickListener(AuthActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AuthActivity authActivity = this.activity;
        switch (this.kind) {
            case 0: {
                authActivity.finish();
                return;
            }
            case 1: {
                // An empty field is rejected with a toast before its format is checked.
                if (TextUtils.isEmpty(authActivity.getBinding().amountInput.getText().toString())) {
                    Toaster.show(R.string.toast_email_enter_notice);
                    return;
                }
                String email = authActivity.getBinding().amountInput.getText().toString();
                if (!new Regex("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$").matches(email)) {
                    Toaster.show(R.string.toast_email_valid_notice);
                    return;
                }
                authActivity.showLoading();
                // The callback gets kind 0 here and kind 3 for the login below.
                ApiClient.sendEmailCode(authActivity, authActivity.getBinding().amountInput.getText().toString(), new AuthResultCallback(authActivity, 0));
                return;
            }
            default: {
                authActivity.showLoading();
                ApiClient.loginById(authActivity, new AuthResultCallback(authActivity, 3));
                return;
            }
        }
    }
}
