// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is not served here.
// It has only what the app calls: initializing does nothing, and every ad request ends in "no fill", so the app's
// loaders run their whole chain of ad units and report that no ad is there.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

object MobileAds {
    /**
     * Does nothing here, like the two calls below; the real call starts the SDK.
     */
    @JvmStatic fun initialize(context: Context) {}
    @JvmStatic fun setRequestConfiguration(configuration: RequestConfiguration) {}
    @JvmStatic fun setAppMuted(muted: Boolean) {}
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var ids = emptyList<String>()
        fun setTestDeviceIds(ids: List<String>) = apply { this.ids = ids }
        fun build() = RequestConfiguration(ids)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "Code: $code, Message: $message"
}

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    companion object {
        internal val NO_FILL = LoadAdError(3, "No fill.")
    }
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(muted: Boolean) = this
        fun build() = VideoOptions()
    }
}

interface MediaContent {
    val aspectRatio: Float
}

class AdLoader private constructor(private val listener: AdListener?) {
    val isLoading = false

    fun loadAd(request: AdRequest) {
        // Fails at once, inside the call, with code 3, no fill; the real loader answers later, and
        // no native ad is ever delivered since forNativeAd drops its listener.
        listener?.onAdFailedToLoad(LoadAdError.NO_FILL)
    }

    fun loadAds(request: AdRequest, count: Int) = loadAd(request)

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = this
        fun build() = AdLoader(listener)
    }
}
