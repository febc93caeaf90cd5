package promotion.nativeads

import ads.types.AdTypeRegistry
import ads.types.AdUnit

class NativeAdTypeRegistry private constructor() : AdTypeRegistry() {
    class Factory constructor() {
        fun create(): AdUnit {
            // Types are registered right after construction, so a registry from the factory is
            // never empty.
            return NativeAdTypeRegistry().apply { registerTypes() }
        }
    }

    fun registerTypes() {
        MediumAdType1().apply {
            // Entries are keyed by type id; a duplicate id would silently replace the earlier
            // loader in the map.
            typeMap[typeId] = this
        }
        MediumAdType2().apply {
            typeMap[typeId] = this
        }
        DetailsAdType().apply {
            typeMap[typeId] = this
        }
        SmallNativeAdLoader().apply {
            typeMap[typeId] = this
        }
        BannerAdType().apply {
            typeMap[typeId] = this
        }
        ExitAdType().apply {
            typeMap[typeId] = this
        }
        AdmobNativeAd().apply {
            typeMap[typeId] = this
        }
        FullscreenAdType().apply {
            typeMap[typeId] = this
        }
    }

    companion object {
        fun createFactory() = Factory()
    }
}
