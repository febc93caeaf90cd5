/*
 * Loads Google native ads into containers supplied by the caller, and builds the views that show
 * them. requestAd marks a container as pending and starts a load. When the callback set up in
 * loadNativeAd delivers an ad, the ad is kept only if the container is pending or already holds an
 * ad. A kept ad is wrapped, stored in the loaded-ads map under its container, and bound by
 * bindNativeAd, which builds the view with createAdView and fills it with populateNativeAdView.
 * clearAdView drops both the pending mark and the stored ad, so a load that finishes after
 * clearing is destroyed instead of shown.
 */
package promotion.nativeads

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenvaro.promotion.ads.admob.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import wrapper.NativeAdWrapper
import ads.config.ListRegistry
import loaders.AdLoaderBase
import app.playback.AdBannerListener
import widget.AdView

abstract class BaseNativeAdLoader : AdLoaderBase() {

    /**
     * Receives the loaded ad's media aspect ratio, or 1 when the ad has no media content, so a
     * subclass can choose a layout for each shape.
     */
    protected abstract fun getLayoutId(aspectRatio: Float): Int

    /**
     * Passed to NativeAdOptions.setMediaAspectRatio on every load; override it to request another
     * shape.
     */
    protected open fun getMediaAspectRatio(): Int = 2

    protected open fun createLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Looks up each asset view by id, registers it on the NativeAdView and fills it from the ad,
     * skipping any view the layout lacks. When the ad lacks an asset, the headline, body, icon and
     * star rating views become GONE and free their space. The call to action, advertiser and media
     * views become INVISIBLE and keep theirs.
     */
    protected open fun populateNativeAdView(nativeAd: NativeAd, nativeAdView: NativeAdView) {
        var actualMediaView: MediaView? = null
        val mediaViewLayout = nativeAdView.findViewById<FrameLayout>(R.id.ads_media_view_layout)
        if (mediaViewLayout != null) {
            // A fresh MediaView replaces whatever the frame holds, so each bind starts from an
            // empty media slot.
            actualMediaView = MediaView(nativeAdView.context)
            mediaViewLayout.removeAllViews()
            mediaViewLayout.addView(
                actualMediaView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            nativeAdView.mediaView = actualMediaView
        }
        val headlineView = nativeAdView.findViewById<TextView?>(R.id.ads_headline_text_view)
        val bodyView = nativeAdView.findViewById<TextView?>(R.id.ads_body_text_view)
        val callToActionView = nativeAdView.findViewById<View?>(R.id.ads_call_to_action_button)
        val advertiserView = nativeAdView.findViewById<TextView?>(R.id.ads_advertiser_text_view)
        val iconView = nativeAdView.findViewById<ImageView?>(R.id.ads_app_icon_image_view)

        // Assigning the asset views tells the SDK which view shows which asset; a null lookup
        // leaves that slot unset.
        nativeAdView.headlineView = headlineView
        nativeAdView.bodyView = bodyView
        nativeAdView.callToActionView = callToActionView
        nativeAdView.iconView = iconView
        nativeAdView.advertiserView = advertiserView

        if (nativeAdView.headlineView != null) {
            if (nativeAd.headline == null) {
                nativeAdView.headlineView!!.visibility = View.GONE
            } else {
                nativeAdView.headlineView!!.visibility = View.VISIBLE
                (nativeAdView.headlineView as TextView).text = nativeAd.headline
            }
        }

        if (nativeAdView.mediaView != null) {
            if (nativeAd.mediaContent == null) {
                mediaViewLayout?.visibility = View.INVISIBLE
            } else {
                mediaViewLayout?.visibility = View.VISIBLE
                nativeAdView.mediaView!!.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                nativeAdView.mediaView!!.setMediaContent(nativeAd.mediaContent!!)
            }
        }

        if (nativeAdView.bodyView != null) {
            if (nativeAd.body == null) {
                nativeAdView.bodyView!!.visibility = View.GONE
            } else {
                nativeAdView.bodyView!!.visibility = View.VISIBLE
                (nativeAdView.bodyView as TextView).text = nativeAd.body
            }
        }

        // This view is looked up as a plain View but cast to TextView when text is set, so the
        // layout must put a TextView or a subclass such as Button at this id.
        if (nativeAdView.callToActionView != null) {
            if (nativeAd.callToAction == null) {
                nativeAdView.callToActionView!!.visibility = View.INVISIBLE
            } else {
                nativeAdView.callToActionView!!.visibility = View.VISIBLE
                (nativeAdView.callToActionView as TextView).text = nativeAd.callToAction
            }
        }

        if (nativeAdView.iconView != null) {
            val iconImage = nativeAd.icon
            val iconDrawable = iconImage?.drawable
            if (iconImage == null || iconDrawable == null) {
                nativeAdView.iconView!!.visibility = View.GONE
            } else {
                nativeAdView.iconView!!.visibility = View.VISIBLE
                (nativeAdView.iconView as ImageView).setImageDrawable(iconDrawable)
            }
        }

        if (nativeAdView.starRatingView != null) {
            if (nativeAd.starRating == null) {
                nativeAdView.starRatingView!!.visibility = View.GONE
            } else {
                nativeAdView.starRatingView!!.visibility = View.VISIBLE
                (nativeAdView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            }
        }

        if (nativeAdView.advertiserView != null) {
            if (nativeAd.advertiser == null) {
                nativeAdView.advertiserView!!.visibility = View.INVISIBLE
            } else {
                nativeAdView.advertiserView!!.visibility = View.VISIBLE
                (nativeAdView.advertiserView as TextView).text = nativeAd.advertiser
            }
        }

        // Set last, after every asset view is registered and filled.
        nativeAdView.nativeAd = nativeAd
    }

    /**
     * With a listener, the view is attached only if shouldAttachView returns true, but onResult
     * always receives the wrapper; without a listener, the view is always attached. Attaching
     * empties the container first, so it holds one ad view at most.
     */
    private fun bindNativeAd(
        adContainer: ViewGroup,
        nativeAd: NativeAd,
        adView: AdView,
        closeAdsRes: Int,
        listener: AdBannerListener?
    ) {
        // An ad without media content reaches getLayoutId and createAdView with 1f.
        val aspect = nativeAd.mediaContent?.aspectRatio ?: 1f
        val realNativeAdView = createAdView(adContainer.context, closeAdsRes, aspect, listener)
        populateNativeAdView(nativeAd, realNativeAdView)
        if (listener != null) {
            if (listener.shouldAttachView()) {
                adContainer.removeAllViews()
                adContainer.addView(realNativeAdView)
            }
            listener.onResult(adView)
        } else {
            adContainer.removeAllViews()
            adContainer.addView(realNativeAdView)
        }
    }

    /**
     * Builds one AdLoader per call. Failures reach failedBlock with the error text and adState.
     * Each loaded ad first goes to every callback in the registry bucket, then is matched to the
     * container.
     */
    override fun loadNativeAd(
        context: Context,
        adContainer: ViewGroup?,
        adUnitId: String,
        adState: Int,
        scenario: String,
        closeAdsPosition: Int,
        closeAdsRes: Int,
        listener: AdBannerListener?,
        failedBlock: (String, Int) -> Unit
    ) {
        val videoOptions = VideoOptions.Builder().build()
        val adOptions = NativeAdOptions.Builder()
            .setAdChoicesPlacement(closeAdsPosition)
            .setMediaAspectRatio(getMediaAspectRatio())
            .setVideoOptions(videoOptions)
            .build()
        AdLoader.Builder(context, adUnitId)
            .withNativeAdOptions(adOptions)
            .withAdListener(AdLoadListener(listener, failedBlock, adState))
            .forNativeAd { ad: NativeAd ->
                ListRegistry.shared.fourthBucket.items.forEach { it.invoke(ad) }
                // With a null container the ad only reaches the registry callbacks; it is neither
                // stored nor destroyed here.
                adContainer?.let { container ->
                    if (getLoadedAds().containsKey(container)) {
                        val oldAdView = getLoadedAds()[container]
                        getPendingContainers().remove(container)
                        val wrapper = NativeAdWrapper(ad)
                        getLoadedAds()[container] = wrapper
                        if (oldAdView?.getAd() != ad) {
                            oldAdView?.destroy()
                        }
                        bindNativeAd(container, ad, wrapper, closeAdsRes, listener)
                    } else {
                        // The container is no longer waiting for an ad, so the loaded one is dropped
                        if (!getPendingContainers().contains(container)) {
                            ad.destroy()
                            return@forNativeAd
                        }
                        // Once the pending mark is removed, a second ad for this container takes
                        // the branch above and replaces this one.
                        getPendingContainers().remove(container)
                        val wrapper = NativeAdWrapper(ad)
                        getLoadedAds()[container] = wrapper
                        bindNativeAd(container, ad, wrapper, closeAdsRes, listener)
                    }
                }
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * Clearing the pending mark makes a load still in flight destroy its ad on arrival. A stored
     * ad is destroyed, the container emptied and the entry dropped; with nothing stored, the
     * container's views are left alone.
     */
    override fun clearAdView(viewGroup: ViewGroup) {
        if (getPendingContainers().contains(viewGroup)) {
            getPendingContainers().remove(viewGroup)
        }
        val adView = getLoadedAds()[viewGroup]
        if (adView != null) {
            adView.destroy()
            viewGroup.removeAllViews()
            getLoadedAds().remove(viewGroup)
        }
    }

    override fun requestAd(
        context: Context,
        adState: Int,
        viewGroup: ViewGroup,
        scenario: String,
        closeAdsPosition: Int,
        closeAdsRes: Int,
        listener: AdBannerListener?
    ) {
        val application = context.applicationContext
        // When ads are off, the listener gets null and the container is never marked pending, so
        // no ad can bind to it.
        if (application is Application && !isAdEnabled(application)) {
            listener?.onResult(null)
            return
        }
        // Marked before the load starts, so the load callback accepts the ad for this container.
        getPendingContainers().add(viewGroup)
        loadAdForContainer(context, adState, viewGroup, 1, scenario, closeAdsRes, closeAdsPosition, listener)
    }

    protected fun createAdView(
        context: Context,
        closeAdsRes: Int,
        aspectRatio: Float,
        listener: AdBannerListener?
    ): NativeAdView {
        // The layout is inflated with the wrapper as parent but not attached, so it keeps its own
        // layout params, then is added explicitly.
        val nativeAdView = NativeAdView(context)
        val backgroundColor = ContextCompat.getColor(context, R.color.promotion_native_ads_bg_color)
        nativeAdView.setBackgroundColor(backgroundColor)
        nativeAdView.layoutParams = createLayoutParams()
        val layoutInflater = LayoutInflater.from(context)
        val layoutId = getLayoutId(aspectRatio)
        val adView = layoutInflater.inflate(layoutId, nativeAdView, false)
        nativeAdView.addView(adView)
        val closeAdsImageView = nativeAdView.findViewById<ImageView>(R.id.ads_close_image_view)
        // A closeAdsRes of 0 hides the close view. Any other value shows that drawable, and a tap
        // calls the listener's onCloseClicked; a layout without the close view is tolerated.
        if (closeAdsRes != 0) {
            closeAdsImageView?.visibility = View.VISIBLE
            closeAdsImageView?.setImageResource(closeAdsRes)
            closeAdsImageView?.setOnClickListener { view ->
                listener?.onCloseClicked()
            }
        } else {
            closeAdsImageView?.visibility = View.GONE
        }
        return nativeAdView
    }

    /**
     * Resolves the text only when the application context is an Application; otherwise it returns
     * an empty string.
     */
    protected fun getAdText(context: Context, stringResourceId: Int, adType: Int): String {
        val application = context.applicationContext
        return if (application is Application) {
            resolveAdText(application, stringResourceId, adType)
        } else ""
    }

    /**
     * Forwards SDK load events: failures go to failedBlock with the error's string form and the
     * code given at construction, and loads go to the listener if there is one.
     */
    class AdLoadListener(
        private val listener: AdBannerListener?,
        private val failedBlock: (String, Int) -> Unit,
        private val code: Int
    ) : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            failedBlock.invoke(error.toString(), code)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            listener?.onAdLoaded()
        }
    }

}
