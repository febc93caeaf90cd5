/*
 * Records named events in the statistics database without blocking the caller. A single instance
 * is built from the application context, and trackEvent hands each write to a three-thread pool.
 * Each task looks up the stored users and then inserts one Event row.
 */
package app.statistics

import android.content.Context
import android.text.TextUtils
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import com.fenvaro.promotion.statistics.po.Event
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EventTracker private constructor(private val context: Context) {
    /**
     * With three threads, two events tracked close together may be inserted in either order.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(3)
    /**
     * First accessed inside a pool task, so the database is opened off the caller's thread.
     */
    private val database: StatisticsDatabase by lazy { StatisticsDatabase.getInstance(context) }

    companion object {
        @Volatile
        private var instance: EventTracker? = null

        @JvmStatic
        fun getInstance(context: Context): EventTracker {
            // The volatile check skips the lock once the instance exists, and only the application
            // context is kept.
            return instance ?: synchronized(this) {
                instance ?: EventTracker(context.applicationContext).also { instance = it }
            }
        }
    }

    fun trackEvent(eventName: String) {
        executor.execute {
            val users = database.statisticsDao().getAllUsers()
            // An empty user list gives an empty id, which the check below treats as having no
            // user.
            val id = if (users.isNotEmpty()) users[0].id else ""
            val event = Event(eventName = eventName)
            // The event is tied to the first stored user, if there is one
            if (!TextUtils.isEmpty(id)) {
                event.userId = id
            }
            database.statisticsDao().insertEvent(event)
        }
    }
}
