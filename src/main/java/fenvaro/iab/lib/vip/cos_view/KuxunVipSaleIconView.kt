/*
 * Shows a sale banner with a discount label. When the banner state asks for it, the label takes
 * turns with a running countdown. onStoreChanged takes each ViewState, cancels the previous job,
 * and then either starts a coroutine that swaps visibleView and hiddenView every ten seconds or
 * settles on the discount text. Each swap replays one shared ValueAnimator, and its update
 * listener moves whichever views those two fields hold, so the fields must be set before
 * animator.start().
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

class KuxunVipSaleIconView : KuxunVipSaleBaseView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    private val bgImage: ImageView
    private val fgImage: ImageView
    private val textImage: ImageView
    private val divider: View

    private val discountText: TextView
    private val countdownView: _CountdownView

    /**
     * The two views trade roles during the loop, and updateAnimation reads these fields on every
     * frame, so whatever they hold when a frame fires is what moves.
     */
    private var visibleView: View
    private var hiddenView: View

    private val animator: ValueAnimator

    private var saleJob: Job? = null

    /**
     * This block runs after whichever secondary constructor is called, so all three inflate the
     * layout and assign every view.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout._kuxun_iab_vip_sale_icon_view, this)

        bgImage = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_bg)
        fgImage = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_fg)
        textImage = findViewById(R.id._kuxun_iab_vip_sale_icon_iv_text)
        divider = findViewById(R.id._kuxun_iab_vip_sale_icon_div_text)
        discountText = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_discount)
        countdownView = findViewById(R.id._kuxun_iab_vip_sale_icon_tv_countdown)

        textImage.visibility = GONE
        divider.visibility = GONE

        // These starting alphas match the end of an animation that brings discountText in, so the
        // first swap to the discount text shows no jump.
        discountText.alpha = 1f
        visibleView = discountText
        countdownView.alpha = 0f
        hiddenView = countdownView

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 450L
            addUpdateListener {
                updateAnimation(it)
            }
        }
    }

    /**
     * hiddenView slides up by its own height while fading out, and visibleView rises from one
     * height below while fading in. For a 40 px view at fraction 0.5, the outgoing view sits at
     * -20 and the incoming one at +20, both at alpha 0.5.
     */
    private fun updateAnimation(animation: ValueAnimator) {
        val value = animation.animatedFraction

        val hiddenHeight = hiddenView.height * value
        hiddenView.translationY = -hiddenHeight
        hiddenView.alpha = 1f - value

        val visibleHeight = visibleView.height * (1f - value)
        visibleView.translationY = visibleHeight
        visibleView.alpha = value
    }

    override suspend fun onStoreChanged(store: ViewState) {
        // Cancelling first keeps only one loop alive when states arrive in quick succession.
        saleJob?.cancel()

        if (store is BannerState) {
            discountText.text = store.text
            if (store.showCountdown && store.endTime != null) {
                // The countdown gets the remaining milliseconds, so an endTime 60 s ahead gives
                // 60000.
                countdownView.startCountdown(store.endTime - System.currentTimeMillis())

                // Alternate between the discount text and the countdown every 10 seconds
                saleJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    // If the view tree has no lifecycle owner, this loop never runs, saleJob stays
                    // null and only the discount text shows. Otherwise each view is shown for 10 s
                    // per pass until saleJob is cancelled.
                    while (isActive) {
                        visibleView = discountText
                        hiddenView = countdownView
                        animator.start()

                        delay(10000)

                        visibleView = countdownView
                        hiddenView = discountText
                        animator.start()

                        delay(10000)
                    }
                }
            } else {
                // Without a countdown the timer stops and the discount text is animated back in,
                // in case the countdown was showing.
                countdownView.stopCountdown()

                visibleView = discountText
                hiddenView = countdownView
                animator.start()
            }

            // textImage and divider are shown only for a BannerState; any other state hides them,
            // as init does.
            textImage.visibility = VISIBLE
            divider.visibility = VISIBLE
        } else {
            textImage.visibility = GONE
            divider.visibility = GONE
        }
    }

}
