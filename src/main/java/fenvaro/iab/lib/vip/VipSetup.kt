/*
 * VipStore.instance is unset until this runs; the application context keeps the store from holding
 * an activity.
 */
package fenvaro.iab.lib.vip

import android.content.Context

object VipSetup {
    /**
     * Opens the VIP store; runs at start (KuxunVipInitializer) before KuxunVipApi is created.
     */
    fun init(context: Context) {
        VipStore.instance = VipStore(context.applicationContext)
    }
}
