package app.callbacks

import com.lanriza.vpn.ui.activities.AuthCodeActivity

/**
 * Alternates two labels: mode 0 swaps to valueText and schedules mode 1 after 3 s; mode 1 swaps
 * back and reruns ticker after 8 s.
 */
class CodeCountdownTicker(val activity: AuthCodeActivity, val ticker: AuthCodeDelayedTask, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                with(activity) {
                    AuthCodeActivity.crossfadeViews(this, binding.captionText, binding.valueText)
                    handler?.postDelayed(CodeCountdownTicker(this, ticker, 1), 3000)
                }
            }
            else -> {
                with(activity) {
                    AuthCodeActivity.crossfadeViews(this, binding.valueText, binding.captionText)
                    // The loop stops once the timer is no longer running; a null handler also
                    // stops it.
                    if (isTimerRunning) {
                        handler?.postDelayed(ticker, 8000)
                    }
                }
            }
        }
    }
}
