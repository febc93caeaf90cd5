/*
 * Shows a sale banner built from the offer state that the base class delivers. A BannerState swaps
 * the default icon for the text icon and divider and sets the discount text. If that state asks
 * for a countdown and has an end time, a coroutine in the view's lifecycle scope swaps the
 * discount text and the countdown every ten seconds. Otherwise the discount text is animated in
 * once. Each swap first sets outTv and inTv and then starts the one shared animator, whose
 * updateFrame reads those two fields.
 */
package fenvaro.iab.lib.vip.cos_view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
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

class KuxunVipSaleBannerView3 : KuxunVipSaleBaseView {

    private val defaultIcon: ImageView
    private val textIcon: ImageView
    private val textDivider: View
    private val discountText: TextView
    private val countdownView: _CountdownView

    private lateinit var outTv: View
    private lateinit var inTv: View
    /**
     * One 450 ms animator from 0 to 1, reused for every swap. Each start() runs against whatever
     * outTv and inTv hold at that moment.
     */
    private val animator: ValueAnimator

    /**
     * The alternation loop. onStoreChanged cancels it on every new state, so at most one loop is
     * running.
     */
    private var collectJob2: Job? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        inflate(context, R.layout._kuxun_iab_vip_sale_banner_view_3, this)
        this.defaultIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_default)
        this.textIcon = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_text)
        this.textDivider = findViewById(R.id._kuxun_iab_vip_sale_icon_div_text)
        this.discountText = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_discount)
        this.countdownView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_countdown)

        // These stay hidden until a BannerState arrives.
        this.textIcon.visibility = GONE
        this.textDivider.visibility = GONE

        this.animator = ValueAnimator.ofFloat(0f, 1f)
        this.animator.setDuration(450L)
        this.animator.addUpdateListener { animation -> this.updateFrame(animation) }
    }

    /**
     * Example with 40 px views at fraction 0.5: outTv sits 20 px up at half alpha, and inTv sits
     * 20 px below its place at half alpha. At fraction 1, outTv is one full height up and
     * invisible, and inTv is in place and opaque.
     */
    private fun updateFrame(animation: ValueAnimator) {
        val f: Float = animation.animatedFraction
        outTv.translationY = -outTv.height * f
        outTv.alpha = 1 - f
        inTv.translationY = inTv.height * (1 - f)
        inTv.alpha = f
    }

    override suspend fun onStoreChanged(store: ViewState) {
        collectJob2?.cancel()
        if (store is BannerState) {
            this.discountText.text = store.text
            val endTimeMillis = store.endTime
            if (store.showCountdown && endTimeMillis != null) {
                // The countdown gets the time left, which is the end time minus the current time.
                this.countdownView.startCountdown(endTimeMillis - System.currentTimeMillis())
                // Alternate between the discount text and the countdown every 10 seconds
                collectJob2 =
                    findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                        // The discount text slides in and shows for 10 s, then the countdown
                        // slides in and shows for 10 s. If no lifecycle owner is found, the loop
                        // never starts.
                        while (isActive) {
                            inTv = this@KuxunVipSaleBannerView3.discountText
                            outTv = this@KuxunVipSaleBannerView3.countdownView
                            animator.start()

                            delay(10 * 1000)
                            inTv = this@KuxunVipSaleBannerView3.countdownView
                            outTv = this@KuxunVipSaleBannerView3.discountText
                            animator.start()

                            delay(10 * 1000)
                        }
                    }
            } else {
                // With no countdown, the discount text is brought in and the countdown slides out.
                this.countdownView.stopCountdown()
                this.inTv = this@KuxunVipSaleBannerView3.discountText
                outTv = this@KuxunVipSaleBannerView3.countdownView
                animator.start()
            }

            this.defaultIcon.visibility = GONE
            this.textIcon.visibility = VISIBLE
            this.textDivider.visibility = VISIBLE
        } else {
            // Any state other than BannerState falls back to the default icon.
            this.defaultIcon.visibility = VISIBLE
            this.textIcon.visibility = GONE
            this.textDivider.visibility = GONE
        }
    }
}
