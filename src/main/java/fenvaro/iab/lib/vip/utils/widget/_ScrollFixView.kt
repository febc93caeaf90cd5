/*
 * On every measure the view reads its parent's measured height and forces its own height to
 * exactly that plus scrollableHeight. The first onMeasure also adds a layout-change listener to
 * the parent. Later, when the parent's height differs from the one used in the last measure, it
 * requests a new layout, so the extra height follows parent resizes. updateScrollableHeight only
 * stores the new value and does not request a layout itself, so the caller has to trigger one for
 * it to take effect.
 */
package fenvaro.iab.lib.vip.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A container measured to its parent's height plus an extra scrollable height.
 * Note: The parent of [_ScrollFixView] must be a View whose layout height is set to a fixed height value or 0 weight height.
 */
internal class _ScrollFixView : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Ensures the parent listener is added once, even though onMeasure runs many times.
     */
    private var listenerAdded = false

    private fun addParentLayoutListener() {
        if (listenerAdded) {
            return
        }
        listenerAdded = true
        (parent as View).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onParentLayoutChanged(
                v,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )
        }
    }

    private var scrollableHeight = 0

    private var parentHeight = 0

    private fun onParentLayoutChanged(
        parent: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Compares against the height captured in the last onMeasure. Position-only changes with
        // the same height do not trigger a relayout.
        val heightChanged = (parent.height != parentHeight)
        if (heightChanged) {
            requestLayout()
        }
    }

    fun updateScrollableHeight(itemCount: Int, itemHeight: Int) {
        // Example: 5 items of 100 px give (5 − 2.5) × 100 = 250 px of extra height. Three or fewer
        // items give none. Fractions are truncated, so 4 items of 33 px give 49 px.
        if (itemCount > 3) {
            scrollableHeight =
                ((itemCount.toFloat() - 2.5f) * itemHeight.toFloat()).toInt()
        } else {
            scrollableHeight = 0
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        addParentLayoutListener()
        // Stored so the parent listener can tell whether the height this measure used has since
        // changed.
        parentHeight = (parent as View).measuredHeight
        // The incoming height spec is ignored and only the width spec is passed through. With no
        // extra height, the view matches the parent exactly.
        val measureSpec = if (scrollableHeight > 0) {
            MeasureSpec.makeMeasureSpec(
                parentHeight + scrollableHeight,
                MeasureSpec.EXACTLY
            )
        } else {
            MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
