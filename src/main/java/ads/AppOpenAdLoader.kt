/*
 * Manages a single cached app-open ad. fetchAd stores a loaded ad together with its load time and
 * tells the registered listeners about it. isAdAvailable accepts the cached ad only when ads are
 * enabled and the ad is less than four hours old. preload skips the request while such an ad
 * exists. show displays the ad once, guarded by the shown flag, and clears both the ad and the
 * flag when the ad is dismissed or fails to show.
 */
package ads

import ads.config.ListRegistry
import ads.loaders.AbsAppOpenAdsRule
import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import app.playback.AdLoadCallback as AdChainListener
import app.playback.AdLoadCallback
import app.playback.AdShowListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdLoader : AbsAppOpenAdsRule() {

    /**
     * Stays null until a load succeeds, and becomes null again after the ad is dismissed or fails
     * to show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock milliseconds of the last successful load, read by isFresh.
     */
    private var loadTime: Long = 0L

    protected override val loaderTag: String = AppOpenAdLoader::class.java.simpleName

    /**
     * AppOpenAdRegistry uses this value as the key for this loader in its loaders map.
     */
    val priority: Int
        get() = 500

    /**
     * Returns an empty string when the application context is not an Application; otherwise
     * returns whatever resolveAdsKey gives for the two keys.
     */
    private fun resolveAdUnitId(context: Context, configKey: Int, assetKey: Int): String =
        (context.applicationContext as? Application)?.let {
            resolveAdsKey(it, configKey, assetKey)
        }.orEmpty()

    /**
     * The show, load and request getters differ only in the second key they pass; limitCount is
     * passed through unchanged as the first.
     */
    protected override fun getShowAdUnitId(context: Context, limitCount: Int): String =
        resolveAdUnitId(context, limitCount, 8319)

    protected override fun getLoadAdUnitId(context: Context, limitCount: Int): String =
        resolveAdUnitId(context, limitCount, 8320)

    protected override fun getRequestAdUnitId(context: Context, limitCount: Int): String =
        resolveAdUnitId(context, limitCount, 8318)

    /**
     * Listeners in the shared registry's first bucket are called only for a non-null ad, so
     * clearing the ad with null notifies no one.
     */
    private fun setAd(ad: AppOpenAd?) {
        appOpenAd = ad
        if (ad != null) {
            for (listener in ListRegistry.shared.firstBucket.items) {
                listener.invoke(ad)
            }
        }
    }

    /**
     * For hours = 4 the window is 14,400,000 ms, so an ad loaded 3 h 59 min ago is fresh and one
     * loaded exactly 4 h ago is not.
     */
    private fun isFresh(hours: Int): Boolean =
        Date().time - loadTime < 3600000L * hours

    protected override fun fetchAd(
        context: Context,
        adUnitId: String,
        listener: AdLoadCallback?,
        failedBlock: (String) -> Unit,
    ) {
        val request = AdRequest.Builder().build()
        val cb = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                if (isContextAdsBlocked(context)) {
                    loaderTag
                }
                setLoading(false)
                // The time is stamped before setAd, so any listener that checks isAdAvailable
                // already sees a fresh ad.
                loadTime = Date().time
                setAd(appOpenAd)
                listener?.onResult(Unit)
            }

            // A failure is reported only through failedBlock; listener is not called.
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                failedBlock.invoke(error.toString())
            }
        }
        AppOpenAd.load(context, adUnitId, request, cb)
    }

    override fun isAdAvailable(context: Context): Boolean {
        val appContext = context.applicationContext
        // The ads-enabled check applies only when the application context is an Application;
        // otherwise only the cached ad and its freshness decide.
        if (appContext is Application && !isAdsEnabled(appContext)) return false
        return appOpenAd != null && isFresh(4)
    }

    override fun isFullScreen(): Boolean = true

    override fun resetState(): String = loaderTag

    override fun preload(context: Context, limitCount: Int, listener: AdChainListener?) {
        if (isAdAvailable(context)) return
        requestAd(context, limitCount, listener)
    }

    override fun show(activity: Activity, adContainer: ViewGroup?, listener: AdShowListener?) {
        // This flag stays set from just before ad.show until a dismiss or show-failure callback,
        // which stops a second show in that time.
        if (hasShown()) return
        if (!isAdAvailable(activity)) return
        val ad = appOpenAd ?: return
        setShown(true)
        ad.show(activity)
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // Clearing the ad makes isAdAvailable false, so the next preload requests a new
                // ad.
                setAd(null)
                setShown(false)
                listener?.onDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                setAd(null)
                setShown(false)
                listener?.onError(adError.toString())
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                listener?.onShown()
            }
        }
    }
}
