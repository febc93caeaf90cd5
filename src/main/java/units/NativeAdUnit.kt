/*
 * Keeps one AppOpenAdsRule per ad code in loaders, and answers every query or action by delegating
 * to the loader mapped to that code.
 */
package units

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import ads.loaders.AppOpenAdsRule
import app.playback.AdLoadCallback
import app.playback.AdShowListener

/**
 * Slot 4: the app-open ad, one loader per ad code (500).
 */
open class NativeAdUnit : AdUnit {
    val loaders: MutableMap<Int, AppOpenAdsRule> = HashMap()

    /**
     * Each check reads false when no loader is mapped, since a null result never equals true.
     */
    fun isReady(context: Context, adCode: Int): Boolean = loaders[adCode]?.isAdAvailable(context) == true

    /** A full-screen ad shows by itself; any other needs AppOpenAdsActivity to hold it. */
    fun isLoaded(adCode: Int): Boolean = loaders[adCode]?.isFullScreen() == true

    /** A request is on its way. */
    fun hasCached(adCode: Int): Boolean = loaders[adCode]?.isLoading() == true

    /** The ad is on screen. */
    fun hasLoaded(adCode: Int): Boolean = loaders[adCode]?.isShown() == true

    fun loadInto(activity: Activity, adCode: Int, container: ViewGroup, listener: AdShowListener) {
        loaders[adCode]?.show(activity, container, listener)
    }

    /**
     * Delegates to the loader's preload with sourceType. As with loadInto, an unmapped code does
     * nothing and no callback is made.
     */
    fun show(context: Context, adCode: Int, sourceType: Int, listener: AdLoadCallback) {
        loaders[adCode]?.preload(context, sourceType, listener)
    }
}
