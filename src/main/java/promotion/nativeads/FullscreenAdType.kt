/*
 * Configures the fullscreen native ad type, id 306. It requests media of any aspect ratio, fills
 * its parent in both dimensions and picks one of two layouts from the ad's media ratio. All three
 * ad unit getters pass the same key, so the alternate and backup ids equal the primary one.
 */
package promotion.nativeads

import android.content.Context
import android.view.ViewGroup
import com.fenvaro.promotion.ads.admob.R
import com.google.android.gms.ads.nativead.NativeAdOptions

class FullscreenAdType : BaseNativeAdLoader() {
    private val typeName: String = FullscreenAdType::class.java.simpleName

    override fun getMediaAspectRatio(): Int {
        return NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY
    }

    override fun getLayoutId(mediaAspectRatio: Float): Int {
        // A ratio of 1.0 or more, or exactly 0, selects layout 1. Any other value, such as 0.5625,
        // selects layout 2, while 1.7778 selects layout 1.
        return if (mediaAspectRatio >= 1.0f || mediaAspectRatio == 0F) {
            R.layout.promotion_ads_layout_native_content_fullscreen_type_1
        } else {
            R.layout.promotion_ads_layout_native_content_fullscreen_type_2
        }
    }

    override fun createLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    fun getTypeId(): Int {
        return 306
    }

    override fun getAdUnitId(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6327)
    }

    override fun getAdUnitIdAlt(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6327)
    }

    override fun getAdUnitIdBackup(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6327)
    }

    override fun getTypeName(): String = typeName
}
