/*
 * Shows a countdown as hours, minutes and seconds, refreshed once a second by an inner
 * CountDownTimer. startCountdown stores an absolute end time on the elapsed-realtime clock and
 * starts a TickTimer. Detaching cancels the timer but keeps that end time, so reattaching starts a
 * fresh timer for whatever time is left. stopCountdown clears both, which also stops that resume
 * on attach.
 */
package fenvaro.iab.lib.vip.utils.widget

import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

internal class _CountdownView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var timer: TickTimer? = null
    /**
     * Absolute end time in SystemClock.elapsedRealtime milliseconds. 0 means no countdown is
     * pending, and onAttachedToWindow checks for that.
     */
    private var endAt = 0L

    fun startCountdown(millisInFuture: Long) {
        // Cancels any running timer first, so two timers never write to the text.
        stopCountdown()
        timer = TickTimer(millisInFuture).also { it.start() }
        endAt = SystemClock.elapsedRealtime() + millisInFuture
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (endAt > 0L && timer == null) {
            // Clamped to zero: if the end time passed while detached, a zero-length CountDownTimer
            // finishes at once and shows the all-zero text.
            val remaining = (endAt - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            timer = TickTimer(remaining).also { it.start() }
        }
    }

    override fun onDetachedFromWindow() {
        // Only the timer is dropped; endAt is kept so a later attach can resume.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    fun stopCountdown() {
        timer?.cancel()
        timer = null
        endAt = 0L
    }

    inner class TickTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000L) {

        private val secondMillis = 1000
        private val minuteMillis = 1000 * 60
        private val hourMillis = minuteMillis * 60

        override fun onFinish() {
            this@_CountdownView.text = "00:00:00"
        }

        override fun onTick(millisUntilFinished: Long) {
            // Example: 3,725,000 ms gives 1 hour, then (3,725,000 − 3,600,000) / 60,000 = 2
            // minutes, then 5,000 / 1,000 = 5 seconds, shown as "01 : 02 : 05".
            val hours = millisUntilFinished / hourMillis
            val minutes = (millisUntilFinished - hours * hourMillis) / minuteMillis
            val seconds =
                (millisUntilFinished - hours * hourMillis - minutes * minuteMillis) / secondMillis
            this@_CountdownView.text =
                String.format(Locale.US, "%02d : %02d : %02d", hours, minutes, seconds)
        }

    }
}
