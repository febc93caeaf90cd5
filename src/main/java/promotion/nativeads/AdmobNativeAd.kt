/*
 * Loads a batch of native ads with the Google Mobile Ads AdLoader and hands each loaded ad,
 * wrapped in NativeAdResult, to the AdBannerListener. loadNativeAd builds the loader with
 * landscape media and muted video, keeps it in adLoader and asks it for len ads.
 * NativeLoadListener shares a two-slot counts array with that call and reads adLoader.isLoading to
 * tell when the batch has finished, reporting any ads still missing through failedBlock. The
 * requestAd and clearAdView overrides do nothing, and the three ad unit getters differ only in the
 * key they pass on.
 */
package promotion.nativeads

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import app.playback.AdBannerListener
import loaders.AdLoaderBase
import wrapper.NativeAdWrapper as NativeAdResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeAd : AdLoaderBase() {

    private val typeName: String = AdmobNativeAd::class.java.simpleName

    private var adLoader: AdLoader? = null

    // counts[0] holds the ads loaded so far, counts[1] the ads still missing after a failure
    private class NativeLoadListener
    constructor(
        private val counts: Array<Int>,
        private val adLoader: AdmobNativeAd,
        private val len: Int,
        private val failedBlock: (error: String, restAdCount: Int) -> Unit,
    ) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // On a failure, the missing count is len minus the ads loaded so far; for example,
            // with len 3 and one ad loaded, failedBlock receives 2.
            counts[1] = len - counts[0]
            failedBlock(error.toString(), counts[1])
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            counts[0] = counts[0] + 1
            // The batch counts as finished only once the loader has stopped loading. With len 3
            // and 2 ads loaded, failedBlock gets an empty error and 1, and when every ad loaded
            // the count is 0 and nothing is reported.
            if (adLoader.adLoader == null || !adLoader.adLoader!!.isLoading) {
                val count = len - counts[0]
                if (count > 0) {
                    failedBlock("", count)
                }
            }
        }
    }

    override fun loadNativeAd(
        context: Context,
        viewContainer: ViewGroup?,
        adUnitId: String,
        len: Int,
        scenario: String,
        adChoicesPlacement: Int,
        adsLevel: Int,
        adBannerListener: AdBannerListener?,
        failedBlock: (error: String, restAdCount: Int) -> Unit
    ) {
        // A len of zero or less returns before any loader is built, so adLoader keeps whatever
        // value it held before.
        if (len <= 0) return
        val counts = arrayOf(0, 0)
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions =
            NativeAdOptions.Builder()
                .setAdChoicesPlacement(adChoicesPlacement)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setVideoOptions(videoOptions)
                .build()
        // The loader is stored in the field so that NativeLoadListener can check whether it is
        // still loading.
        adLoader =
            AdLoader.Builder(context, adUnitId)
                .withNativeAdOptions(adOptions)
                .withAdListener(NativeLoadListener(counts, this, len, failedBlock))
                .forNativeAd { nativeAd ->
                    adBannerListener?.onResult(
                        NativeAdResult(nativeAd)
                    )
                }
                .build()

        val adRequest = AdRequest.Builder().build()
        adLoader!!.loadAds(adRequest, len)
    }

    fun getTypeId(): Int {
        return 305
    }

    override fun clearAdView(viewGroup: ViewGroup) {

    }

    override fun requestAd(
        context: Context,
        mediaAspectRatio: Int,
        viewGroup: ViewGroup,
        scenario: String,
        adChoicesPlacement: Int,
        adsLevel: Int,
        adBannerListener: AdBannerListener?
    ) {
    }

    override fun getAdUnitId(context: Context, adsLevel: Int): String {
        return getAdUnitAd(context, adsLevel, 6319)
    }

    override fun getAdUnitIdAlt(context: Context, adsLevel: Int): String {
        return getAdUnitAd(context, adsLevel, 6320)
    }

    override fun getAdUnitIdBackup(context: Context, adsLevel: Int): String {
        return getAdUnitAd(context, adsLevel, 6318)
    }

    private fun getAdUnitAd(context: Context, index: Int, adKey: Int): String {
        // When the application context is not an Application, the ad unit id is an empty string.
        return when (context.applicationContext) {
            is Application ->
                resolveAdText((context.applicationContext as Application), index, adKey)
            else -> ""
        }
    }

    override fun getTypeName(): String = typeName
}
