/*
 * Draws a check control as a stroked circle plus a tick drawable, both driven by the 0–1 progress
 * from OptimizedRadioButton. In the first half the ring thickens until it fills the circle, and
 * its color blends from the unchecked to the checked color. In the second half the tick grows out
 * from the centre. The circle also shrinks to 85% at mid-progress and is back at full size at both
 * ends. updateStrokeAndTick recomputes the paint, radius and tick bounds. It runs from setProgress
 * and onSizeChanged, but does nothing until a positive size is known, so progress set before
 * layout is applied on the first size change.
 */
package fenvaro.weather.lib.ui.checkbox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlin.math.abs
import kotlin.math.min

internal class TickRadioButton : OptimizedRadioButton {

    private var tickDrawable: Drawable? = null
    private var uncheckedColor = 0
    private var checkedColor = 0

    // progress ranging from 0f to 1f.
    private var progress = 0f
    private var viewWidth = 0f
    private var viewHeight = 0f
    /**
     * Radius of the stroke's centre line, pulled in by half the stroke width so the outer edge
     * stays inside the scaled diameter.
     */
    private var radius = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    constructor(context: Context) : super(context) {
        loadAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(attrs)
    }

    private fun updateStrokeAndTick() {
        if (viewWidth <= 0f || viewHeight <= 0f) return
        // fill walk.
        val progress0 = if (progress > 0.5f) 1f else progress * 2f
        // tick walk.
        val progress1 = if (progress < 0.5f) 0f else (progress - 0.5f) * 2f
        // stroke walk.
        val progress2 = 0.85f + abs(progress - 0.5f) * 2f * (1f - 0.85f)
        // Example at progress 0.25 in a 100 px square: the fill factor is 0.5, the tick factor 0,
        // and the scale 0.85 + 0.25 × 2 × 0.15 = 0.925. That gives diameter 92.5, radius 46.25,
        // stroke 7.71 + 38.54 × 0.5 ≈ 26.98, and a drawn radius of about 32.76.
        val diameter = min(viewWidth, viewHeight) * progress2
        val radius = diameter / 2f
        // When the fill factor reaches 1 the stroke equals the radius, and the centre line sits at
        // half the radius. The ring then covers everything from the centre to the edge, a solid
        // disc.
        val stroke = (diameter / 12f) + ((radius - diameter / 12f) * progress0)
        paint.color = ColorUtils.blendARGB(uncheckedColor, checkedColor, progress0)
        paint.strokeWidth = stroke
        this.radius = radius - stroke / 2f
        // This is the tick's half-size. At progress 1 the scale is 1, so the tick box spans the
        // full smaller side, centred.
        val tickSize = if (progress1 > 0f) radius * progress1 else 0f
        tickDrawable?.setBounds(
            (viewWidth / 2f - tickSize).toInt(),
            (viewHeight / 2f - tickSize).toInt(),
            (viewWidth / 2f + tickSize).toInt(),
            (viewHeight / 2f + tickSize).toInt()
        )
        invalidate()
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.TickRadioButton
        )
        // A drawable or color missing from the attributes falls back to the library's default
        // resource.
        tickDrawable = array.getDrawable(R.styleable.TickRadioButton_tickDrawable)
            ?: ContextCompat.getDrawable(context, R.drawable.optimized_radio_button_tick)
        uncheckedColor = array.getColor(
            R.styleable.TickRadioButton_uncheckedColor,
            ContextCompat.getColor(context, R.color.optimized_radio_unchecked)
        )
        checkedColor = array.getColor(
            R.styleable.TickRadioButton_checkedColor,
            ContextCompat.getColor(context, R.color.optimized_radio_checked)
        )
        array.recycle()
    }

    override fun setProgress(progress: Float) {
        this.progress = progress
        updateStrokeAndTick()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            radius,
            paint
        )
        // The tick is drawn after the circle, so it appears on top of the filled disc.
        tickDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Zero sizes and repeats of the same size are ignored, so the geometry is only recomputed
        // for a real new size.
        if (w > 0 && h > 0 && (viewWidth != w.toFloat() || viewHeight != h.toFloat())) {
            viewWidth = w.toFloat()
            viewHeight = h.toFloat()
            updateStrokeAndTick()
        }
    }
}
