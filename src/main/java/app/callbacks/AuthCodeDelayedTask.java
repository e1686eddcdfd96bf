/*
 * When run, posts a CodeCountdownTicker, built with this task and kind 0, onto the activity's
 * caption view to run after 3000 ms.
 */
package app.callbacks;

import com.lanriza.vpn.ui.activities.AuthCodeActivity;

public final class AuthCodeDelayedTask implements Runnable {
    public final AuthCodeActivity activity;

    public AuthCodeDelayedTask(AuthCodeActivity authCodeActivity) {
        this.activity = authCodeActivity;
    }

    @Override
    public final void run() {
        AuthCodeActivity authCodeActivity = this.activity;
        authCodeActivity.getBinding().captionText.postDelayed(new CodeCountdownTicker(authCodeActivity, this, 0), 3000L);
    }
}
