/*
 * Shows native ads in the small content layout, reusing the base loader's loading, storing and
 * binding flow. Its populateNativeAdView fills the same assets as the base version, but also moves
 * the ad tag and headline with ConstraintLayout rules. Without media, the media frame is hidden
 * entirely and the tag sits beside the headline. With media, the tag sits inside the frame's top
 * end corner and the headline ends where the frame starts. The three ad unit id lookups differ
 * only in the adType they pass to getAdText.
 */
package promotion.nativeads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.promotion.ads.admob.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class SmallNativeAdLoader : BaseNativeAdLoader() {

    /**
     * Holds the simple class name, which getTypeName returns.
     */
    private val TAG = SmallNativeAdLoader::class.java.simpleName

    /**
     * Follows the base version's asset rules, with two differences: missing media hides the frame
     * with GONE, and the tag and headline constraints are rewritten in both cases. When the layout
     * has a media frame it must also have ads_text_view, because the tag's layout params are read
     * without a null check.
     */
    override fun populateNativeAdView(nativeAd: NativeAd, nativeAdView: NativeAdView) {
        var mediaViewLayout = nativeAdView.findViewById<FrameLayout>(R.id.ads_media_view_layout)
        if (mediaViewLayout != null) {
            val mediaView = MediaView(nativeAdView.context)
            mediaViewLayout.removeAllViews()
            mediaViewLayout.addView(
                mediaView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            nativeAdView.mediaView = mediaView
        }
        val headlineView = nativeAdView.findViewById<TextView>(R.id.ads_headline_text_view)
        val bodyView = nativeAdView.findViewById<TextView>(R.id.ads_body_text_view)
        val callToActionView = nativeAdView.findViewById<View>(R.id.ads_call_to_action_button)
        val advertiserView = nativeAdView.findViewById<TextView>(R.id.ads_advertiser_text_view)
        val iconView = nativeAdView.findViewById<ImageView>(R.id.ads_app_icon_image_view)
        // This view is not registered on the NativeAdView; only the constraint changes below touch
        // it.
        val adFlagView = nativeAdView.findViewById<TextView>(R.id.ads_text_view)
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
                // GONE rather than INVISIBLE, so the frame takes no space and ConstraintLayout
                // collapses anchors to it into a point.
                mediaViewLayout?.visibility = View.GONE
                // Without media the ad tag is anchored to the headline
                if (adFlagView.layoutParams is ConstraintLayout.LayoutParams) {
                    var adFlagLayoutParams =
                        adFlagView.layoutParams as ConstraintLayout.LayoutParams
                    // The tag's top aligns with the headline's top and its end meets the collapsed
                    // frame's start. endToEnd set to -1 (UNSET) clears the media-case anchor, and
                    // margins drop to 0. Reassigning the params below applies the change.
                    adFlagLayoutParams.topToTop = R.id.ads_headline_text_view
                    adFlagLayoutParams.endToStart = R.id.ads_media_view_layout
                    adFlagLayoutParams.endToEnd = -1
                    adFlagLayoutParams.setMargins(0, 0, 0, 0)
                    adFlagView.layoutParams = adFlagLayoutParams
                }
                if (headlineView?.layoutParams is ConstraintLayout.LayoutParams) {
                    var headlineLayoutParams =
                        headlineView.layoutParams as ConstraintLayout.LayoutParams
                    // The headline ends at the tag's start, so the two cannot overlap.
                    headlineLayoutParams.endToStart = R.id.ads_text_view
                    headlineView.layoutParams = headlineLayoutParams
                }
            } else {
                mediaViewLayout?.visibility = View.VISIBLE
                nativeAdView.mediaView!!.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                nativeAdView.mediaView!!.setMediaContent(nativeAd.mediaContent!!)
                // With media the ad tag is anchored to the media layout
                if (adFlagView.layoutParams is ConstraintLayout.LayoutParams) {
                    var adFlagLayoutParams =
                        adFlagView.layoutParams as ConstraintLayout.LayoutParams
                    // The tag is pinned to the frame's top and end, with the tag margin on every
                    // side. endToStart is cleared, so each branch leaves exactly one end anchor on
                    // the tag.
                    adFlagLayoutParams.topToTop = R.id.ads_media_view_layout
                    adFlagLayoutParams.endToEnd = R.id.ads_media_view_layout
                    adFlagLayoutParams.endToStart = -1
                    val margin =
                        adFlagView.resources.getDimensionPixelOffset(R.dimen.promotion_native_ads_tag_margin)
                    adFlagLayoutParams.setMargins(margin, margin, margin, margin)
                    adFlagView.layoutParams = adFlagLayoutParams
                }
                if (headlineView?.layoutParams is ConstraintLayout.LayoutParams) {
                    var headlineLayoutParams =
                        headlineView.layoutParams as ConstraintLayout.LayoutParams
                    // With media, the headline stops at the frame's start instead of at the tag.
                    headlineLayoutParams.endToStart = R.id.ads_media_view_layout
                    headlineView.layoutParams = headlineLayoutParams
                }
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
            val iconDrawable = if (iconImage == null) null else iconImage.drawable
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

        // Assigned after every asset view is registered and placed.
        nativeAdView.nativeAd = nativeAd
    }

    /**
     * Each lookup passes the caller's resource id and its own adType to getAdText; outside an
     * Application context, all three return an empty string.
     */
    override fun getAdUnitId(context: Context, stringResourceId: Int) =
        getAdText(context, stringResourceId, 6319)

    override fun getAdUnitIdAlt(context: Context, stringResourceId: Int) =
        getAdText(context, stringResourceId, 6320)

    override fun getAdUnitIdBackup(context: Context, stringResourceId: Int) =
        getAdText(context, stringResourceId, 6318)

    /**
     * Ignores the aspect ratio: every ad, with or without media, uses the small layout.
     */
    override fun getLayoutId(aspectRatio: Float): Int {
        return R.layout.promotion_ads_layout_native_content_small_type
    }

    override fun getTypeName() = TAG

    /**
     * Type id 300 keys this loader in the registry map.
     */
    fun getTypeId() = 300

}
