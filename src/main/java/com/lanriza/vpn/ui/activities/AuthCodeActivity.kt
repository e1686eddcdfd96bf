/*
 * Runs a six-digit code entry screen with a countdown. onCreate links the digit fields through
 * shared input and key listeners, and restores a running countdown from saved state. It also gives
 * two clickable texts a gradient and underline, and routes clicks to AuthCodeClickListener by
 * codes 0 to 3. startTimer switches the visible texts, posts a task on the main looper and starts
 * a countdown from timeLeftInMillis. onSaveInstanceState keeps the remaining time across
 * recreation, and onDestroy stops both the timer and the task.
 */
package com.lanriza.vpn.ui.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lanriza.vpn.R
import com.omega_r.libs.OmegaCenterIconButton
import app.binding.ProfileHeaderBinding
import app.callbacks.AuthCodeClickListener
import app.callbacks.AuthCodeCountdownTimer
import app.callbacks.AuthCodeDelayedTask
import app.callbacks.CodeInputWatcher
import app.callbacks.CodeKeyListener
import app.callbacks.HideOnAnimationEndListener
import ui.listeners.BaseActivity

class AuthCodeActivity : BaseActivity() {
    val binding: ProfileHeaderBinding by lazy {
        ProfileHeaderBinding.inflate(this.layoutInflater)
    }
    /**
     * Taken from the EMAIL intent extra in onCreate, and null when that extra is missing.
     */
    var email: String? = null
    var emailCode: String? = null
    var count: Int = 0
    var countDownTimer: CountDownTimer? = null
    @JvmField
    var timeLeftInMillis: Long = 2 * 60 * 1000 // 2 minutes
    @JvmField
    var isTimerRunning = false
    @JvmField
    var handler: Handler? = null
    @JvmField
    var timerTask: Runnable? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.enableEdgeToEdge()

        this.setContentView(this.binding.rootView)

        ViewCompat.setOnApplyWindowInsetsListener(this.binding.rootView) { view: View, insets: WindowInsetsCompat ->
            val systemBars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        setSupportActionBar(this.binding.toolbar.bar)

        supportActionBar?.setTitle("")
        this.binding.toolbar.title.text = getString(R.string.enter_title)
        (this.binding.toolbar.navButton as OmegaCenterIconButton).setOnClickListener(AuthCodeClickListener(this, 0))
        // Each watcher and key listener gets this array plus its own index in it, so reordering
        // the array changes which field each listener treats as its position.
        val digitInputs = arrayOf(
            this.binding.firstRow.input,
            this.binding.secondRow.input,
            this.binding.thirdRow.input,
            this.binding.fourthRow.input,
            this.binding.fifthRow.input,
            this.binding.sixthRow.input)

        this.email = getIntent().getStringExtra("EMAIL")

        for ((index, digit) in digitInputs.withIndex()) {
            digit.addTextChangedListener(CodeInputWatcher(index, digitInputs, this))

            digit.setOnKeyListener(CodeKeyListener(digitInputs, index))
        }

        // This runs only on recreation. The countdown restarts from the saved remaining time, and
        // only if it was running when the state was saved.
        if (bundle != null) {
            this.timeLeftInMillis = bundle.getLong("timeLeftInMillis")
            this.isTimerRunning = bundle.getBoolean("isTimerRunning")
            if (this.isTimerRunning) {
                startTimer()
            }
        }

        // The gradient runs over the measured text width horizontally and the text size
        // vertically, and CLAMP repeats the end colors beyond that. The width is measured from the
        // text present now, so text set later keeps the old span.
        val textWidth = this.binding.subtitleText.paint.measureText(
            this.binding.subtitleText.getText().toString()
        )
        var linearGradient: Shader = LinearGradient(
            0f, 0f, textWidth, this.binding.subtitleText.getTextSize(), intArrayOf(
                Color.parseColor("#78A7FF"),
                Color.parseColor("#2471FF")), null, Shader.TileMode.CLAMP)
        this.binding.subtitleText.getPaint().setShader(linearGradient)
        this.binding.subtitleText.setPaintFlags(
            this.binding.subtitleText.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        )
        this.binding.subtitleText.setOnClickListener(AuthCodeClickListener(this, 1))

        // The title text gets the same two-color gradient, measured from its own current text.
        val textWidth2 =
            this.binding.titleText.getPaint().measureText(
                this.binding.titleText.getText().toString()
            )
        linearGradient = LinearGradient(
            0f, 0f, textWidth2, this.binding.titleText.getTextSize(), intArrayOf(
                Color.parseColor("#78A7FF"),
                Color.parseColor("#2471FF")), null, Shader.TileMode.CLAMP)
        this.binding.titleText.getPaint().setShader(linearGradient)
        this.binding.titleText.setPaintFlags(
            this.binding.titleText.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        )
        this.binding.titleText.setOnClickListener(AuthCodeClickListener(this, 2))

        this.binding.actionButton?.setOnClickListener(AuthCodeClickListener(this, 3))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both the countdown and the posted task are stopped, so neither runs on after the
        // activity is destroyed.
        countDownTimer?.cancel()
        timerTask?.let {
            handler?.removeCallbacks(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones onCreate reads, or the countdown state is lost on
        // recreation.
        outState.putLong("timeLeftInMillis", timeLeftInMillis)
        outState.putBoolean("isTimerRunning", isTimerRunning)
    }

    /**
     * This touches binding views, and onCreate calls it only after setContentView.
     */
    fun startTimer() {
        this.binding.titleText.setVisibility(View.GONE)
        this.binding.captionText.setVisibility(View.VISIBLE)
        // INVISIBLE rather than GONE keeps the value text's space in the layout.
        this.binding.valueText.setVisibility(View.INVISIBLE)

        this.handler = Handler(Looper.getMainLooper())
        this.timerTask = AuthCodeDelayedTask(this)
        this.timerTask?.let {
            this.handler?.post(it)
        }

        // start() returns the timer itself, so the field holds the running instance that onDestroy
        // cancels.
        this.countDownTimer = AuthCodeCountdownTimer(this, timeLeftInMillis).start()

        this.isTimerRunning = true
    }

    companion object {
        /**
         * Both views are made visible first, then their alphas animate from 1 to 0 and from 0 to 1
         * together over 800 ms. The listener attached to the set is given the outgoing view.
         */
        fun crossfadeViews(activity: AuthCodeActivity, fadingOut: TextView, fadingIn: TextView) {
            fadingOut.visibility = View.VISIBLE
            fadingIn.visibility = View.VISIBLE

            val fadeOut = ObjectAnimator.ofFloat(fadingOut, "alpha", *floatArrayOf(1f, 0f))
            fadeOut.setDuration(800)

            val fadeIn = ObjectAnimator.ofFloat(fadingIn, "alpha", *floatArrayOf(0f, 1f))
            fadeIn.setDuration(800)

            val animatorSet = AnimatorSet()
            animatorSet.play(fadeOut).with(fadeIn)
            animatorSet.addListener(HideOnAnimationEndListener(fadingOut, 0))
            animatorSet.start()
        }
    }
}
