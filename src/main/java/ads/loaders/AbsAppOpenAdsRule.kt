/*
 * Runs an app-open ad through three stages, requestAd then loadAd then showAd, each asking the
 * subclass for an ad unit id for the same position. An empty id skips straight to the next stage.
 * Otherwise fetchAd is called, and the next stage runs when the subclass invokes its onFetched
 * lambda. Only showAd ends the chain: it clears the loading flag and passes an error string to the
 * callback. At each stage, if the application reports ads as blocked, resetState is called before
 * moving on.
 */
package ads.loaders

import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.playback.AdLoadCallback
import app.playback.AdsApplication

abstract class AbsAppOpenAdsRule : AppOpenAdsRule {
    private val tag: String = AbsAppOpenAdsRule::class.java.simpleName
    protected abstract val loaderTag: String

    /**
     * Set by requestAd and, within this class, cleared only where showAd ends the chain or through
     * setLoading.
     */
    private var loading = false
    /**
     * Changed only through setShown; isShown and hasShown both read it.
     */
    private var shown = false

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    protected fun setShown(shown: Boolean) {
        this.shown = shown
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun isShown(): Boolean {
        return shown
    }

    override fun clear() {
        // Nothing to clear for open ads by default
    }

    open fun resolveAdsKey(application: Application, source: Int, type: Int): String {
        // Yields an empty string when the application is not an AdsApplication.
        return if (application is AdsApplication) application.getAdsKey(source, type) else ""
    }

    /**
     * An application that is not an AdsApplication counts as enabled here, and isAdsBlocked below
     * counts it as not blocked.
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
        // A context whose application context is not an Application counts as not blocked.
        val app = context.applicationContext as? Application ?: return false
        return isAdsBlocked(app)
    }

    protected fun hasShown(): Boolean {
        return shown
    }

    /**
     * Middle stage: whether the id is empty or the fetch reports back, control moves on to showAd
     * with the same position and callback.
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
        // A call made while a chain is running returns at once and never notifies its own
        // callback.
        if (loading) return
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

    /**
     * The string given to onFetched becomes the onError message only when showAd made the call;
     * requestAd and loadAd ignore it.
     */
    protected abstract fun fetchAd(
        context: Context,
        adUnitId: String,
        callback: AdLoadCallback?,
        onFetched: (String) -> Unit,
    )

    protected abstract fun getLoadAdUnitId(context: Context, position: Int): String
    protected abstract fun getRequestAdUnitId(context: Context, position: Int): String
    protected abstract fun getShowAdUnitId(context: Context, position: Int): String
    /**
     * Every caller in this class ignores the returned string.
     */
    protected abstract fun resetState(): String
}
