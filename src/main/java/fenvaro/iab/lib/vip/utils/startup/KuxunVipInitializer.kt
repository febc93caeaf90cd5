/*
 * Runs as an App Startup initializer that sets up VipSetup and then KuxunVipApi before hooking in
 * ActivityLifecycleTracker, so the tracker's callbacks find KuxunVipApi.instance ready.
 */
package fenvaro.iab.lib.vip.utils.startup

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import fenvaro.iab.lib.vip.KuxunVipApi
import fenvaro.iab.lib.vip.VipSetup

class KuxunVipInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        VipSetup.init(context)

        KuxunVipApi.initialize(context)

        // 在此处注册App前后台切换监听（再开启work监听）
        if(context is Application) {
            context.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.callbacks)
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No other initializers have to run first.
        return emptyList()
    }
}
