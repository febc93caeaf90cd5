/*
 * Base for a track with itemCount slots and one indicator that slides and fades between them.
 * Subclasses read indicatorIndex, a fractional slot position, and indicatorAlpha in
 * onIndicatorUpdated to redraw. setCurrentItem restarts the animation from the current
 * interpolated values, so a change mid-animation continues from wherever the indicator is.
 * setItemCount only calls onCountChanged and does not rerun the animation.
 */
package fenvaro.weather.lib.ui.checkbox

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntRange

internal abstract class OptimizedRadioTrackView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var itemCount = 2
    /**
     * −1 means no item is selected, so the indicator starts hidden with alpha 0.
     */
    private var currentItem = -1

    protected var indicatorIndex: Float = -1f
        private set
    private var fromIndex = -1f
    private var toIndex = -1f

    protected var indicatorAlpha: Float = 0f
        private set
    private var fromAlpha = 0f
    private var toAlpha = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        addUpdateListener(::onAnimationUpdate)
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        indicatorIndex = fromIndex + (toIndex - fromIndex) * animation.animatedFraction
        indicatorAlpha = fromAlpha + (toAlpha - fromAlpha) * animation.animatedFraction
        onIndicatorUpdated()
    }

    private fun startIndicatorAnimation() {
        // Cancelling first freezes indicatorIndex and indicatorAlpha at their partly animated
        // values, which become the new starting point.
        animator.cancel()
        val validItem = (currentItem in 0 until itemCount)
        // There is nothing to do when the target is out of range and the indicator is already
        // invisible.
        if (!validItem && indicatorAlpha == 0f) return
        fromAlpha = indicatorAlpha
        toAlpha = if (validItem) 1f else 0f
        // When hiding, the indicator stays where it is and only fades out.
        if (!validItem) {
            fromIndex = indicatorIndex
            toIndex = fromIndex
        } else if (fromAlpha == 0f) {
            fromIndex = currentItem.toFloat()
            toIndex = fromIndex
        } else {
            // When already visible, it slides. Example: stopped at 0.4 mid-move, setting item 2
            // animates index 0.4→2.
            fromIndex = indicatorIndex
            toIndex = currentItem.toFloat()
        }
        animator.start()
    }

    protected val count: Int
        get() = itemCount

    fun setCurrentItem(@IntRange(from = 0) position: Int) {
        if (currentItem != position) {
            currentItem = position
            startIndicatorAnimation()
        }
    }

    fun setItemCount(@IntRange(from = 0) itemCount: Int) {
        if (this.itemCount != itemCount) {
            this.itemCount = itemCount
            onCountChanged()
        }
    }

    protected abstract fun onIndicatorUpdated()

    protected abstract fun onCountChanged()
}
