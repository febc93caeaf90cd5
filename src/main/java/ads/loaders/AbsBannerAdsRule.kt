/*
 * Places banner ads into containers through a chain of three stages: loadBanner, then fetchBanner,
 * then removeBanner. Each stage asks the subclass for an ad unit id and a view for the position.
 * An empty id skips to the next stage. Otherwise fetchAd receives the container and that view, and
 * the next stage runs when the subclass invokes onFetched. removeBanner ends the chain by dropping
 * the container from containers and reporting an error to the listener. adViews maps containers to
 * their AdView so that clear can destroy every ad and empty its container.
 */
package ads.loaders

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.playback.AdBannerListener as AdActionListener
import app.playback.AdsApplication
import widget.AdView
import java.lang.ref.WeakReference

abstract class AbsBannerAdsRule : BannerAdsRule {
    private val tag: String = AbsBannerAdsRule::class.java.simpleName

    protected open val adViews: MutableMap<ViewGroup, AdView> = mutableMapOf()
    /**
     * Nothing in this class adds to this set; removeBanner and clear are the only places here that
     * take containers out.
     */
    protected open val containers: MutableSet<ViewGroup> = mutableSetOf()

    override fun clear() {
        containers.clear()
        // The map is emptied only after this loop, because removing entries while forEach walks a
        // LinkedHashMap would throw ConcurrentModificationException.
        adViews.forEach { (container, adView) ->
            adView.destroy()
            container.removeAllViews()
        }
        adViews.clear()
    }

    /**
     * Builds a full-width vertical LinearLayout holding one ImageView with the given drawable,
     * equal padding on all four sides, aligned to the end and centred vertically. A tap calls the
     * listener's onCloseClicked, and with a null listener a tap does nothing. Only a WeakReference
     * is returned, so the caller must get and attach the layout before it can be
     * garbage-collected.
     */
    protected open fun createCloseButton(
        context: Context,
        resourceId: Int,
        padding: Int,
        loadCallback: AdActionListener?,
    ): WeakReference<LinearLayout> {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val cancelIcon = ImageView(context).apply {
            setImageResource(resourceId)
            setPadding(padding, padding, padding, padding)
        }
        layout.removeAllViews()
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        layout.addView(cancelIcon, params)
        cancelIcon.setOnClickListener {
            notifyClick(loadCallback, it)
        }
        return WeakReference(layout)
    }

    open fun isAdsEnabled(application: Application): Boolean {
        val app = application as? AdsApplication
        return app?.isAdsEnabled() ?: true
    }

    open fun isAdsBlocked(application: Application): Boolean {
        val app = application as? AdsApplication
        return app?.isAdsBlocked() ?: false
    }

    protected fun isContextAdsBlocked(context: Context): Boolean {
        val app = context.applicationContext as? Application ?: return false
        return isAdsBlocked(app)
    }

    // Tries each ad unit in turn, falling back to the next one when it is empty or fails.
    protected open fun loadBanner(
        context: Context,
        position: Int,
        viewGroup: ViewGroup,
        adView: View,
        widthPx: Int,
        heightPx: Int,
        gravity: Int,
        listener: AdActionListener?,
    ) {
        // From here on the resolved view replaces adView. The id only decides whether to fetch and
        // is never passed to fetchAd.
        val (adUnitId, loadView) = resolveLoadTarget(context, adView, position)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isContextAdsBlocked(context)) resetState()
            fetchBanner(context, position, viewGroup, loadView, widthPx, heightPx, gravity, listener)
            return
        }

        fetchAd(viewGroup, loadView, widthPx, heightPx, gravity, listener) { errorMessage ->
            if (isContextAdsBlocked(context)) {
                resetState()
                resetState()
            }
            fetchBanner(context, position, viewGroup, loadView, widthPx, heightPx, gravity, listener)
        }
    }

    protected open fun removeBanner(
        context: Context,
        position: Int,
        viewGroup: ViewGroup,
        adView: View,
        widthPx: Int,
        heightPx: Int,
        gravity: Int,
        listener: AdActionListener?,
    ) {
        val (adUnitId, removeView) = resolveRemoveTarget(context, adView, position)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isContextAdsBlocked(context)) resetState()
            // At the end of the chain the container leaves the tracked set, whether the id was
            // empty or a fetch reported back.
            if (containers.contains(viewGroup)) containers.remove(viewGroup)
            listener?.onError("AdUnitId is empty")
            return
        }

        fetchAd(viewGroup, removeView, widthPx, heightPx, gravity, listener) { errorMessage ->
            if (isContextAdsBlocked(context)) {
                resetState()
                resetState()
            }
            if (containers.contains(viewGroup)) containers.remove(viewGroup)
            listener?.onError(errorMessage)
        }
    }

    /**
     * Middle stage: either branch continues into removeBanner with the view this stage resolved,
     * not the one it was given.
     */
    protected open fun fetchBanner(
        context: Context,
        position: Int,
        viewGroup: ViewGroup,
        adView: View,
        widthPx: Int,
        heightPx: Int,
        gravity: Int,
        listener: AdActionListener?,
    ) {
        val (adUnitId, fetchView) = resolveFetchTarget(context, adView, position)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isContextAdsBlocked(context)) resetState()
            removeBanner(context, position, viewGroup, fetchView, widthPx, heightPx, gravity, listener)
            return
        }

        fetchAd(viewGroup, fetchView, widthPx, heightPx, gravity, listener) { errorMessage ->
            if (isContextAdsBlocked(context)) {
                resetState()
                resetState()
            }
            removeBanner(context, position, viewGroup, fetchView, widthPx, heightPx, gravity, listener)
        }
    }

    abstract fun resolveLoadTarget(context: Context, view: View, position: Int): Pair<String, View>
    abstract fun resolveRemoveTarget(context: Context, view: View, position: Int): Pair<String, View>
    abstract fun resolveFetchTarget(context: Context, view: View, position: Int): Pair<String, View>

    /**
     * The listener defaults to null, so subclasses may call this without one.
     */
    protected abstract fun addBannerToViewGroup(
        container: ViewGroup,
        adView: View,
        widthPx: Int,
        heightPx: Int,
        gravity: Int,
        loadCallback: AdActionListener? = null,
    )

    /**
     * Gets the container and the resolved view but no ad unit id. The string given to onFetched
     * reaches the listener as an error only when removeBanner made the call.
     */
    abstract fun fetchAd(
        container: ViewGroup,
        view: View,
        widthPx: Int,
        heightPx: Int,
        gravity: Int,
        loadCallback: AdActionListener?,
        onFetched: (String) -> Unit,
    )

    /**
     * Callers in this class ignore the returned string.
     */
    protected abstract fun resetState(): String

    /**
     * Forwards a close-icon tap as onCloseClicked; with a null listener nothing happens.
     */
    private fun notifyClick(loadCallback: AdActionListener?, view: View) {
        loadCallback?.onCloseClicked()
    }
}
