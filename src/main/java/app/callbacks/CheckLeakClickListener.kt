/*
 * Handles taps on the leak-check screen. Modes 0 and 1 close it. Any other mode hides the empty
 * state, hint and status, shows the footer progress bar and sends the search field's text through
 * Retrofit with a Gson converter. The answer goes to a MultiCallback in mode 1 that wraps another
 * MultiCallback in mode 3 for this activity.
 */
package app.callbacks

import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat

import com.lanriza.vpn.ui.activities.CheckLeakActivity

import app.binding.MultiCallback
import network.ApiService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CheckLeakClickListener(
    val activity: CheckLeakActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0, 1 -> {
                activity.finish()
            }
            else -> {
                with(activity) {
                    // Earlier results and hints are hidden before the request, so only the
                    // progress bar shows while it runs.
                    binding.emptyState.visibility = View.GONE
                    binding.hintText.visibility = View.GONE
                    binding.statusText.visibility = View.GONE
                    (binding.footer.root as ProgressBar).visibility = View.VISIBLE

                    // A new Retrofit client is built on each tap, and the search text is sent
                    // exactly as typed, including when it is empty.
                    Retrofit.Builder()
                        .baseUrl("https://leakcheck.io")
                        // Answers come on the main thread, where the result is shown (Retrofit does this
                        // by itself only on Android's own VM).
                        .callbackExecutor(ContextCompat.getMainExecutor(this))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiService::class.java)
                        .getPublicInfo("YOUR_API_KEY", binding.searchInput.text.toString())
                        .enqueue(MultiCallback(MultiCallback(this, 3), 1))
                }
            }
        }
    }
}
