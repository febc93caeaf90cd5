/*
 * Counts live activities from creation to destruction through Application lifecycle callbacks.
 * Work runs when the first activity appears, and KuxunVipApi is released when the last one goes.
 * The count starts at zero and changes only in onActivityCreated and onActivityDestroyed.
 */
package fenvaro.iab.lib.vip.utils.startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import fenvaro.iab.lib.vip.KuxunVipApi
import fenvaro.iab.lib.vip.utils.worker.KuxunVipWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import concurrent.appScope

object ActivityLifecycleTracker {

    private var activityCount = 0

    val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The check comes before the increment, so only the activity that raises the count
            // from 0 to 1 triggers the refresh and the worker scheduling.
            if (activityCount == 0) {
                // app回到前台
                appScope.launch(Dispatchers.IO) {
                    KuxunVipApi.instance.refreshPurchases()
                    KuxunVipWorker.schedule(activity)
                }
            }
            activityCount++
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityCount--
            if (activityCount == 0) {
                // 所有的 activity 都已销毁时断开连接
                KuxunVipApi.instance.release()
            }
        }
    }
}
