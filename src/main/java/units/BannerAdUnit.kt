/*
 * Keeps one AdLoaderBase per banner type in typeMap; show and render look up the loader by type
 * and delegate to it.
 */
package units

import android.content.Context
import android.view.ViewGroup
import app.playback.AdBannerListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import loaders.AdLoaderBase

/**
 * Slot 2: native banners, one loader per type id (302 the screens' banner, 308 the exit banner).
 */
open class BannerAdUnit : AdUnit {
    val typeMap: MutableMap<Int, AdLoaderBase> = HashMap()

    fun show(
        context: Context, bannerType: Int, sourceType: Int, container: ViewGroup, scene: String, delay: Int,
        closeIcon: Int, listener: AdBannerListener
    ) {
        // With no loader for bannerType the listener hears onError, for example "No ad type 999".
        // The AdChoices badge always sits top right.
        typeMap[bannerType]?.requestAd(
            context, sourceType, container, scene, NativeAdOptions.ADCHOICES_TOP_RIGHT, closeIcon, listener
        ) ?: listener.onError("No ad type $bannerType")
    }

    fun render(bannerType: Int, container: ViewGroup) {
        typeMap[bannerType]?.clearAdView(container)
    }
}
