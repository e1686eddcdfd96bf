/*
 * Runs the resend countdown for AuthCodeActivity in one-second ticks, copying the remaining time
 * into the activity's timeLeftInMillis on each tick. When it ends, it removes the activity's
 * pending timerTask from its handler, swaps which views are visible and resets the activity's
 * timer fields.
 */
package app.callbacks;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;

import com.lanriza.vpn.ui.activities.AuthCodeActivity;

public final class AuthCodeCountdownTimer extends CountDownTimer {
    public final AuthCodeActivity activity;

    public AuthCodeCountdownTimer(AuthCodeActivity authCodeActivity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = authCodeActivity;
    }

    @Override
    public final void onFinish() {
        AuthCodeActivity authCodeActivity = this.activity;
        Runnable runnable = authCodeActivity.timerTask;
        if (runnable != null) {
            Handler handler = authCodeActivity.handler;
            if (handler != null) {
                // Either field may be null, so the removal happens only when both are set.
                handler.removeCallbacks(runnable);
            }
        }
        // The timer hides and the resend button appears.
        authCodeActivity.getBinding().captionText.setVisibility(View.GONE);
        authCodeActivity.getBinding().valueText.setVisibility(View.GONE);
        authCodeActivity.getBinding().titleText.setVisibility(View.VISIBLE);
        // Reset to 120000 ms, two minutes, ready for the next countdown.
        authCodeActivity.timeLeftInMillis = 120000L;
        authCodeActivity.isTimerRunning = false;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.activity.timeLeftInMillis = millisUntilFinished;
    }
}
