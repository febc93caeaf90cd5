/*
 * Declares the ad unit contracts an AdSource hands out. AdUnit is a marker; one sub-interface
 * shows and renders banner-style ads into a container, and the other checks and shows
 * interstitials by ad code.
 */
package units

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.playback.AdActionListener
import app.playback.AdActionListener2
import app.playback.AdLoadCallback

/** A unit of an ad source: what AdSource.getUnit hands out. */
interface AdUnit

/** Slot 0: top and bottom banners (codes 200, 205) and the exit dialog's ad (203, 204). */
interface AppOpenAdUnit : AdUnit {
    fun showAd(
        context: Context, bannerType: Int, sourceType: Int, container: ViewGroup, scene: String, delay: Int,
        loadTag: Int, showTag: Int, listener: AdActionListener2
    )

    fun render(bannerType: Int, container: ViewGroup)
}

/** Slot 1: interstitials (codes 100, 102). */
interface InterstitialAdUnit : AdUnit {
    fun showForScenario(activity: Activity, adCode: Int, scenario: String, listener: AdActionListener?): Boolean
    /**
     * Both readiness checks are keyed by the same ad code that show takes.
     */
    fun isReady(adCode: Int): Boolean
    fun hasLoaded(adCode: Int): Boolean
    fun show(context: Context, adCode: Int, sourceType: Int, listener: AdLoadCallback)
}
