/*
 * Base of the native ad loaders. Subclasses supply the three ad unit ids and the actual load, and
 * loadAdForContainer drives the fallback from one id to the next. Two collections hold
 * per-container state: the ad loaded into each container, and the containers still waiting. Both
 * getters hand out these live collections, so callers change them in place. The ads switch and the
 * id texts come from the Application when it implements AdsApplication.
 */
package loaders

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import app.playback.AdBannerListener
import app.playback.AdsApplication
import wrapper.NativeAdWrapper

/**
 * A native ad type: its three ad unit ids (first, alternate, backup) and the containers it loads into.
 */
abstract class AdLoaderBase {
    private val loadedAds: MutableMap<ViewGroup, NativeAdWrapper> = HashMap()
    private val pendingContainers: MutableSet<ViewGroup> = HashSet()

    fun getLoadedAds(): MutableMap<ViewGroup, NativeAdWrapper> = loadedAds

    fun getPendingContainers(): MutableSet<ViewGroup> = pendingContainers

    abstract fun loadNativeAd(
        context: Context, adContainer: ViewGroup?, adUnitId: String, adState: Int, scenario: String,
        closeAdsPosition: Int, closeAdsRes: Int, listener: AdBannerListener?, failedBlock: (String, Int) -> Unit
    )

    abstract fun clearAdView(viewGroup: ViewGroup)

    abstract fun requestAd(
        context: Context, adState: Int, viewGroup: ViewGroup, scenario: String, closeAdsPosition: Int,
        closeAdsRes: Int, listener: AdBannerListener?
    )

    abstract fun getAdUnitId(context: Context, adsLevel: Int): String
    abstract fun getAdUnitIdAlt(context: Context, adsLevel: Int): String
    abstract fun getAdUnitIdBackup(context: Context, adsLevel: Int): String
    abstract fun getTypeName(): String

    /**
     * An Application that does not implement AdsApplication counts as ads enabled.
     */
    fun isAdEnabled(application: Application): Boolean = (application as? AdsApplication)?.isAdsEnabled() ?: true

    /**
     * Gives an empty string when the Application is not an AdsApplication or returns null, so
     * callers never get null.
     */
    fun resolveAdText(application: Application, adsLevel: Int, key: Int): String =
        (application as? AdsApplication)?.getAdsKey(adsLevel, key).orEmpty()

    /**
     * Loads with the ad unit id of the level (1 first, 2 alternate, 3 backup) and goes to the next level when the id
     * is empty or the load fails; after the backup the listener hears the error.
     */
    fun loadAdForContainer(
        context: Context, adState: Int, viewGroup: ViewGroup, level: Int, scenario: String, closeAdsRes: Int,
        closeAdsPosition: Int, listener: AdBannerListener?
    ) {
        // Any level other than 1 or 2 takes the backup id.
        val adUnitId = when (level) {
            1 -> getAdUnitId(context, adState)
            2 -> getAdUnitIdAlt(context, adState)
            else -> getAdUnitIdBackup(context, adState)
        }
        // Each level builds its own next, so a failure at level 2 retries at level 3 with the same
        // arguments. At 3 or above, the container leaves the pending set and the listener hears
        // that level's error. Example: the first id is empty, the alternate fails with "timeout"
        // and the backup id is empty; the listener gets "AdUnitId is empty", not "timeout".
        val next = { error: String ->
            if (level < 3) {
                loadAdForContainer(context, adState, viewGroup, level + 1, scenario, closeAdsRes, closeAdsPosition, listener)
            } else {
                getPendingContainers().remove(viewGroup)
                listener?.onError(error)
            }
        }
        if (adUnitId.isEmpty()) {
            next("AdUnitId is empty")
        } else {
            // The Int passed with the error is ignored; only the message moves on.
            loadNativeAd(context, viewGroup, adUnitId, adState, scenario, closeAdsPosition, closeAdsRes, listener) { error, _ ->
                next(error)
            }
        }
    }
}
