/*
 * Configures a native ad type for BaseNativeAdLoader that uses the exit layout for every aspect
 * ratio and has type id 308. Its getAdText keys are the same as those of MediumAdType1,
 * MediumAdType2 and AdmobNativeAd.
 */
package promotion.nativeads

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

class ExitAdType : BaseNativeAdLoader() {
    private val typeName: String = ExitAdType::class.java.simpleName

    override fun getLayoutId(mediaAspectRatio: Float): Int {
        return R.layout.promotion_ads_layout_native_content_exit_type
    }

    fun getTypeId(): Int {
        return 308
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
