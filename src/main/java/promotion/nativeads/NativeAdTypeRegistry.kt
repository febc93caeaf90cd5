/*
 * Builds an AdUnit that maps type ids to native ad type instances. The constructor is private, so
 * instances come from Factory.create, which also fills the inherited typeMap with one instance of
 * each of eight types, keyed by that type's getTypeId.
 */
package promotion.nativeads

import units.AdUnit
import units.BannerAdUnit as AdTypeRegistry

class NativeAdTypeRegistry private constructor() : AdTypeRegistry() {
    class Factory constructor() {
        fun create(): AdUnit {
            return NativeAdTypeRegistry().apply { registerTypes() }
        }
    }

    /**
     * Each instance is stored under its own id, so a repeated id would overwrite the earlier
     * entry.
     */
    fun registerTypes() {
        MediumAdType1().apply {
            typeMap[getTypeId()] = this
        }
        MediumAdType2().apply {
            typeMap[getTypeId()] = this
        }
        DetailsAdType().apply {
            typeMap[getTypeId()] = this
        }
        SmallNativeAdLoader().apply {
            typeMap[getTypeId()] = this
        }
        BannerAdType().apply {
            typeMap[getTypeId()] = this
        }
        ExitAdType().apply {
            typeMap[getTypeId()] = this
        }
        AdmobNativeAd().apply {
            typeMap[getTypeId()] = this
        }
        FullscreenAdType().apply {
            typeMap[getTypeId()] = this
        }
    }

    companion object {
        fun createFactory() = Factory()
    }
}
