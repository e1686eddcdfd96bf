/*
 * Counts a button down once per second, showing the finished text with the remaining seconds
 * appended. When time runs out, it restores the plain text, enables the button and makes it fully
 * opaque.
 */
package app.widget;

import android.os.CountDownTimer;
import android.widget.Button;

public final class CountdownButtonTimer extends CountDownTimer {
    public final Button button;
    public final String finishedText;

    public CountdownButtonTimer(Button button, String finishedText, long millisInFuture) {
        super(millisInFuture, 1000L);

        this.button = button;
        this.finishedText = finishedText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2500 ms left shows "(2)".
        long seconds = millisUntilFinished / 1000;
        if (button != null)
            button.setText(finishedText + " (" + seconds + ")");
    }

    @Override
    public void onFinish() {
        if (button != null)
            button.setText(finishedText);
        if (button != null)
            button.setEnabled(true);
        if (button != null)
            button.setAlpha(1.0F);
    }
}
