/*
 * Configures a native ad type for BaseNativeAdLoader that uses the content banner layout for every
 * aspect ratio and has type id 304, the key under which NativeAdTypeRegistry stores it. Its three
 * ad unit getters pass different keys to getAdText.
 */
package promotion.nativeads

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

class BannerAdType : BaseNativeAdLoader() {
    private val typeName: String = BannerAdType::class.java.simpleName

    override fun getLayoutId(mediaAspectRatio: Float): Int {
        return R.layout.promotion_ads_layout_native_content_banner_type
    }

    fun getTypeId(): Int {
        return 304
    }

    override fun getAdUnitId(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6325)
    }

    override fun getAdUnitIdAlt(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6326)
    }

    override fun getAdUnitIdBackup(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6324)
    }

    override fun getTypeName(): String = typeName
}
