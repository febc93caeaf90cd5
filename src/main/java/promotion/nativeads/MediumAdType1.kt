/*
 * Configures a native ad type for BaseNativeAdLoader that uses the medium layout 1 for every
 * aspect ratio and has type id 301, the key under which NativeAdTypeRegistry stores it. Its three
 * ad unit getters pass different keys to getAdText.
 */
package promotion.nativeads

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

class MediumAdType1 : BaseNativeAdLoader() {
    private val typeName: String = MediumAdType1::class.java.simpleName

    override fun getLayoutId(mediaAspectRatio: Float): Int {
        return R.layout.promotion_ads_layout_native_content_medium_type_1
    }

    fun getTypeId(): Int {
        return 301
    }

    override fun getAdUnitId(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6319)
    }

    override fun getAdUnitIdAlt(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6320)
    }

    override fun getAdUnitIdBackup(context: Context, adsLevel: Int): String {
        return getAdText(context, adsLevel, 6318)
    }

    override fun getTypeName(): String = typeName
}
