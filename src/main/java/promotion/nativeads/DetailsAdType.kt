/*
 * Configures a native ad type for BaseNativeAdLoader that uses the details layout for every aspect
 * ratio and has type id 303, the key under which NativeAdTypeRegistry stores it. Its three ad unit
 * getters pass different keys to getAdText.
 */
package promotion.nativeads

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

class DetailsAdType : BaseNativeAdLoader() {
    private val typeName: String = DetailsAdType::class.java.simpleName

    override fun getLayoutId(mediaAspectRatio: Float): Int {
        return R.layout.promotion_ads_layout_native_content_details_type
    }

    fun getTypeId(): Int {
        return 303
    }

    override fun getAdUnitId(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6322)
    }

    override fun getAdUnitIdAlt(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6323)
    }

    override fun getAdUnitIdBackup(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6321)
    }

    override fun getTypeName(): String = typeName
}
