/*
 * Shows a sale banner that either displays a default icon or, for a BannerState, a discount text
 * that can take turns with a live countdown. Each constructor inflates the layout, looks up the
 * child views and builds one 450 ms animator whose frames go to updateAnimationFrame.
 * onStoreChanged chooses which views are visible and sets inTv and outTv before each animator
 * start, and the animator's frames read those two fields. Only one alternation coroutine is kept
 * at a time, because each state change cancels the previous job first.
 */
package fenvaro.iab.lib.vip.cos_view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import fenvaro.iab.lib.vip.R
import fenvaro.iab.lib.vip.utils.widget._CountdownView
import state.BannerState
import state.ViewState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class KuxunVipSaleBannerView1 : KuxunVipSaleBaseView {

    /**
     * The three constructors run the same setup and differ only in which superclass constructor
     * they call, so a change to one must be copied to the others.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout._kuxun_iab_vip_sale_banner_view_1, this)
        defaultIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_default)
        textIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_text)
        divider = findViewById(R.id._kuxun_iab_vip_sale_icon_div_text)
        discountView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_discount)
        countdownView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_countdown)
        // The text icon and divider start hidden, so only the default icon shows until a
        // BannerState arrives.
        textIcon.visibility = GONE
        divider.visibility = GONE
        // The fraction runs from 0 to 1 over 450 ms, and every frame calls updateAnimationFrame
        // with the current inTv and outTv.
        animator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 450L
            addUpdateListener { updateAnimationFrame(it) }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout._kuxun_iab_vip_sale_banner_view_1, this)
        defaultIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_default)
        textIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_text)
        divider = findViewById(R.id._kuxun_iab_vip_sale_icon_div_text)
        discountView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_discount)
        countdownView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_countdown)
        textIcon.visibility = GONE
        divider.visibility = GONE
        animator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 450L
            addUpdateListener { updateAnimationFrame(it) }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout._kuxun_iab_vip_sale_banner_view_1, this)
        defaultIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_default)
        textIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_text)
        divider = findViewById(R.id._kuxun_iab_vip_sale_icon_div_text)
        discountView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_discount)
        countdownView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_countdown)
        textIcon.visibility = GONE
        divider.visibility = GONE
        animator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 450L
            addUpdateListener { updateAnimationFrame(it) }
        }
    }

    private val defaultIcon: ImageView
    private val textIcon: ImageView
    private val divider: View
    private val discountView: TextView
    private val countdownView: _CountdownView
    private val animator: ValueAnimator
    private var job: Job? = null

    /**
     * These are assigned before every animator.start call, and the animator is the only caller of
     * updateAnimationFrame, so the listener never reads them uninitialized.
     */
    private lateinit var inTv: View
    private lateinit var outTv: View

    override suspend fun onStoreChanged(store: ViewState) {
        // Cancelling the previous loop stops two loops from overwriting inTv and outTv. It also
        // stops the alternation when the new state is not a banner or has its countdown turned
        // off.
        job?.cancel()
        if (store is BannerState) {
            discountView.text = store.text
            val endTime = store.endTime
            if (store.showCountdown && endTime != null) {
                // The countdown gets the remaining milliseconds. For example, an endTime 60,000 ms
                // after now passes 60000.
                countdownView.startCountdown(endTime - System.currentTimeMillis())
                // Alternate between the discount text and the countdown every 10 seconds
                job = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    // Each pass slides the discount in, waits 10 s, then slides the countdown in
                    // and waits 10 s, so one cycle takes 20 s. Cancellation takes effect at a
                    // delay.
                    while (isActive) {
                        inTv = discountView
                        outTv = countdownView
                        animator.start()
                        delay(10_000L)
                        inTv = countdownView
                        outTv = discountView
                        animator.start()
                        delay(10_000L)
                    }
                }
            } else {
                // Without a countdown, the countdown is stopped and the discount slides in once,
                // replacing the countdown if it was showing.
                countdownView.stopCountdown()
                inTv = discountView
                outTv = countdownView
                animator.start()
            }
            defaultIcon.visibility = GONE
            textIcon.visibility = VISIBLE
            divider.visibility = VISIBLE
        } else {
            // A state that is not a banner only switches the icons and does not touch the discount
            // or countdown views.
            defaultIcon.visibility = VISIBLE
            textIcon.visibility = GONE
            divider.visibility = GONE
        }
    }

    /**
     * outTv slides up by its own height and fades out, while inTv rises from one height below and
     * fades in. At v = 0.5 with a height of 40 px, outTv sits at -20 with alpha 0.5 and inTv at 20
     * with alpha 0.5.
     */
    private fun updateAnimationFrame(animation: ValueAnimator) {
        val v = animation.animatedFraction
        outTv.translationY = -v * outTv.height
        outTv.alpha = 1F - v
        inTv.translationY = (1F - v) * inTv.height
        inTv.alpha = v
    }
}
