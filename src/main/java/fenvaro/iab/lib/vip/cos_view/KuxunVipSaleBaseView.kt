/*
 * Base for sale views that, while attached, collect KuxunVipApi.instance.discountOffers in the
 * view tree's lifecycle scope. Each emitted state is passed to onStoreChanged, which subclasses
 * override. Every attach cancels any earlier collection before starting a new one, and detach
 * cancels it.
 */
package fenvaro.iab.lib.vip.cos_view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import fenvaro.iab.lib.vip.KuxunVipApi
import state.ViewState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class KuxunVipSaleBaseView : FrameLayout {

    private var collectJob: Job? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private suspend fun collectStore() {
        KuxunVipApi.instance.discountOffers.collect { state ->
            onStoreChanged(state)
        }
    }

    /**
     * This runs inside the collecting coroutine, so states are handled one at a time in the order
     * they are emitted.
     */
    protected open suspend fun onStoreChanged(store: ViewState) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        collectJob?.cancel()
        // If no lifecycle owner is found, nothing is collected and collectJob stays null.
        collectJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            collectStore()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        collectJob?.cancel()
    }
}
