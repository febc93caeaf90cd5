/*
 * Runs a background purchase refresh about once a day, and only while a network connection is
 * available. schedule enqueues one unique periodic job under a fixed name. Its UPDATE policy
 * changes the existing job rather than adding a second one when schedule is called again. doWork
 * calls refreshPurchases and reports success once it returns.
 */
package fenvaro.iab.lib.vip.utils.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import fenvaro.iab.lib.vip.KuxunVipApi
import java.util.concurrent.TimeUnit

class KuxunVipWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object {
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The flex period equals the repeat period, so each run may fall anywhere inside its
            // 24-hour window. The initial delay keeps the first run at least a day after
            // scheduling.
            val work = PeriodicWorkRequest.Builder(
                KuxunVipWorker::class.java,
                24L,
                TimeUnit.HOURS,
                24L,
                TimeUnit.HOURS
            )
                .setInitialDelay(24L, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("KuxunVipWorker", ExistingPeriodicWorkPolicy.UPDATE, work)
        }
    }

    override suspend fun doWork(): Result {
        KuxunVipApi.instance.refreshPurchases()
        return Result.success()
    }
}
