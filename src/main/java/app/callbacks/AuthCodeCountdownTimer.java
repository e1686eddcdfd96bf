package app.callbacks;

import android.os.CountDownTimer;
import android.os.Handler;

import com.lanriza.vpn.ui.activities.AuthCodeActivity;

/**
 * Countdown that ticks once per 1000 ms and keeps the remaining time on the activity.
 */
public final class AuthCodeCountdownTimer extends CountDownTimer {
    public final AuthCodeActivity activity;

    public AuthCodeCountdownTimer(AuthCodeActivity authCodeActivity, long j) {
        super(j, 1000L);
        this.activity = authCodeActivity;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        AuthCodeActivity authCodeActivity = this.activity;
        // Any pending timer task is removed first so no tick runs after the countdown ends.
        Runnable runnable = authCodeActivity.timerTask;
        if (runnable != null) {
            Handler handler = authCodeActivity.handler;
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        }
        // Visibility 8 is GONE and 0 is VISIBLE: the timer hides and the resend button appears.
        authCodeActivity.getBinding().captionText.setVisibility(8);
        authCodeActivity.getBinding().valueText.setVisibility(8);
        authCodeActivity.getBinding().titleText.setVisibility(0);
        // The stored time is reset to 120000 ms, two minutes, ready for the next start.
        authCodeActivity.timeLeftInMillis = 120000L;
        authCodeActivity.isTimerRunning = false;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long j) {
        // Saving each tick lets the activity resume from the remaining time.
        this.activity.timeLeftInMillis = j;
    }
}
