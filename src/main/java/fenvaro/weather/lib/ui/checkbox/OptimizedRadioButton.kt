/*
 * Base for a check control that animates between unchecked and checked. Subclasses draw from the
 * 0–1 value passed to setProgress. While attached, setChecked plays a 450 ms animator forward to
 * check and in reverse to uncheck. While detached it cancels any animation and jumps straight to 0
 * or 1.
 */
package fenvaro.weather.lib.ui.checkbox

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

internal abstract class OptimizedRadioButton : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 450
        addUpdateListener(::onAnimationUpdate)
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        // During reverse playback the fraction runs back down toward 0, so the subclass sees
        // progress falling.
        setProgress(animation.animatedFraction)
    }

    private var checked = false

    fun setChecked(checked: Boolean) {
        if (checked != this.checked) {
            this.checked = checked
            if (isAttachedToWindow) {
                // If checking while an animation is still running, for example an uncheck in
                // progress, control falls to reverse(), which turns the running animation back
                // around.
                if (checked && !animator.isRunning) {
                    animator.start()
                } else {
                    animator.reverse()
                }
            } else {
                if (animator.isRunning) {
                    animator.cancel()
                }
                setProgress(if (checked) 1f else 0f)
            }
        }
    }

    abstract fun setProgress(progress: Float)
}
