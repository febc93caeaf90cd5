/*
 * Contracts for ad rules by format: the app-open rule can preload, report on, show and clear its
 * ad, while the interstitial and banner rules expose only loading state and clearing.
 */
package ads.loaders

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.playback.AdLoadCallback
import app.playback.AdShowListener

interface AppOpenAdsRule {
    fun isLoading(): Boolean
    fun isShown(): Boolean
    fun clear()
    fun isAdAvailable(context: Context): Boolean
    fun isFullScreen(): Boolean
    fun preload(context: Context, limitCount: Int, listener: AdLoadCallback?)
    fun show(activity: Activity, adContainer: ViewGroup?, listener: AdShowListener?)
}

interface InterstitialAdsRule {
    fun isLoading(): Boolean
}

interface BannerAdsRule {
    fun clear()
}
