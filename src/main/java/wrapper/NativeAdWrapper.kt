/*
 * Wraps a Mobile Ads NativeAd, exposing it and forwarding destroy to it.
 */
package wrapper

import com.google.android.gms.ads.nativead.NativeAd
import widget.AdView

class NativeAdWrapper(private val ad: NativeAd) : AdView {
    fun getAd(): NativeAd = ad

    override fun destroy() = ad.destroy()
}
