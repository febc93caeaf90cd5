/*
 * The screen collects the price-state flow for as long as the activity lives and rebuilds its
 * buttons for each new state. Offer buttons launch the billing flow for their price. The manage
 * button opens the store's page for the owned subscription.
 */
package fenvaro.iab.lib.vip

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import price.InAppProductPrice
import price.ProductPrice
import price.SubsProductPrice
import state.DiscountPriceState
import state.EmptyPriceState
import state.PriceState
import state.VipPriceState

/**
 * The VIP page: the offers of the current price state with their prices, each bought through billing; a VIP
 * user with a subscription can manage it in the store.
 */
class KuxunVipActivity : AppCompatActivity() {
    private lateinit var title: TextView
    private lateinit var offers: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._kuxun_iab_vip_activity)
        title = findViewById(R.id._kuxun_iab_vip_tv_title)
        offers = findViewById(R.id._kuxun_iab_vip_ll_offers)
        lifecycleScope.launch {
            // Launched in lifecycleScope, so collection stops only when the activity is destroyed,
            // not when it is stopped.
            KuxunVipApi.instance.getDiscountsChangedFlow().collect { show(it) }
        }
    }

    private fun show(state: PriceState) {
        // Each state replaces every button, so no offer from an earlier state survives.
        offers.removeAllViews()
        when (state) {
            is VipPriceState -> {
                title.setText(R.string.kuxun_iab_vip_owned)
                // A VIP state whose subs is null gets no button.
                state.subs?.let { subs ->
                    addButton(getString(R.string.kuxun_iab_vip_manage)) {
                        KuxunVipApi.instance.jumpPlayStoreSubsAct(this, subs)
                    }
                }
            }
            EmptyPriceState -> title.setText(R.string.kuxun_iab_vip_no_offers)
            is DiscountPriceState -> {
                // A null titleRes falls back to the standard title.
                title.setText(state.titleRes ?: R.string.kuxun_iab_vip_title)
                for (price in state.shown) {
                    addButton(priceText(price)) {
                        lifecycleScope.launch { KuxunVipApi.instance.launchBillingFlow(this@KuxunVipActivity, price) }
                    }
                }
            }
        }
    }

    /**
     * This is an expression when with no else, so a new ProductPrice subtype makes it fail to
     * compile until it gets a branch.
     */
    private fun priceText(price: ProductPrice): String = when (price) {
        is SubsProductPrice -> price.product.getPeriodPriceText(this)
        is InAppProductPrice -> getString(R.string.kuxun_iab_vip_lifetime, price.product.getFormattedPrice())
    }

    private fun addButton(text: String, onClick: () -> Unit) {
        offers.addView(Button(this).apply {
            this.text = text
            setOnClickListener { onClick() }
        })
    }
}
