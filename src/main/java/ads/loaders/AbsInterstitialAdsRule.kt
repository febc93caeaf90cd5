/*
 * Runs an interstitial ad through requestAd, loadAd and showAd in that order, each asking the
 * subclass for an ad unit id for the same position. An empty id skips to the next stage. Otherwise
 * fetchAd runs, and the next stage starts when the subclass invokes onFetched. showAd ends the
 * chain by clearing the loading flag and reporting an error string to the callback. Unlike the
 * app-open rule, requestAd here sets the flag without checking it, so each call starts a new chain
 * even while one is running.
 */
package ads.loaders

import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.playback.AdLoadCallback
import app.playback.AdsApplication

abstract class AbsInterstitialAdsRule : InterstitialAdsRule {
    private val tag: String = AbsInterstitialAdsRule::class.java.simpleName

    /**
     * Raised by requestAd and, within this class, lowered only where showAd ends the chain or
     * through setLoading.
     */
    private var loading = false

    override fun isLoading(): Boolean {
        return loading
    }

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    open fun resolveAdsKey(application: Application, source: Int, type: Int): String {
        // Empty string unless the application is an AdsApplication.
        return if (application is AdsApplication) application.getAdsKey(source, type) else ""
    }

    /**
     * An application that is not an AdsApplication counts as enabled here and, in isAdsBlocked, as
     * not blocked.
     */
    open fun isAdsEnabled(application: Application): Boolean {
        val app = application as? AdsApplication
        return app?.isAdsEnabled() ?: true
    }

    open fun isAdsBlocked(application: Application): Boolean {
        val app = application as? AdsApplication
        return app?.isAdsBlocked() ?: false
    }

    protected fun isContextAdsBlocked(context: Context): Boolean {
        // False when the application context is not an Application.
        val app = context.applicationContext as? Application ?: return false
        return isAdsBlocked(app)
    }

    /**
     * Both branches hand off to showAd with the same position and callback.
     */
    protected fun loadAd(context: Context, position: Int, callback: AdLoadCallback?) {
        val adUnitId = getLoadAdUnitId(context, position)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isContextAdsBlocked(context)) resetState()
            showAd(context, position, callback)
            return
        }

        fetchAd(context, adUnitId, callback) { errorMessage ->
            if (isContextAdsBlocked(context)) {
                resetState()
                resetState()
            }
            showAd(context, position, callback)
        }
    }

    // Tries each ad unit in turn, falling back to the next one when it is empty or fails.
    protected fun requestAd(context: Context, position: Int, callback: AdLoadCallback?) {
        loading = true
        val adUnitId = getRequestAdUnitId(context, position)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isContextAdsBlocked(context)) resetState()
            loadAd(context, position, callback)
            return
        }

        fetchAd(context, adUnitId, callback) { errorMessage ->
            if (isContextAdsBlocked(context)) {
                resetState()
                resetState()
            }
            loadAd(context, position, callback)
        }
    }

    protected fun showAd(context: Context, position: Int, callback: AdLoadCallback?) {
        val adUnitId = getShowAdUnitId(context, position)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isContextAdsBlocked(context)) resetState()
            loading = false
            callback?.onError("AdUnitId is empty")
            return
        }

        fetchAd(context, adUnitId, callback) { errorMessage ->
            if (isContextAdsBlocked(context)) {
                resetState()
                resetState()
            }
            loading = false
            callback?.onError(errorMessage)
        }
    }

    protected abstract fun getLoadAdUnitId(context: Context, position: Int): String
    protected abstract fun getRequestAdUnitId(context: Context, position: Int): String
    protected abstract fun getShowAdUnitId(context: Context, position: Int): String
    /**
     * Callers in this class ignore the returned string.
     */
    protected abstract fun resetState(): String

    /**
     * The onFetched string is ignored by requestAd and loadAd and becomes the onError message only
     * in showAd.
     */
    protected abstract fun fetchAd(
        context: Context,
        adUnitId: String,
        callback: AdLoadCallback?,
        onFetched: (String) -> Unit,
    )
}
