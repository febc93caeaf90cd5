/*
 * Delays each token's launch: scheduleWork stores one Runnable per token under a shared lock and
 * posts it to the RunnableScheduler after delayMillis (90 minutes by default), and cancelWork
 * takes that Runnable back out and cancels it.
 */
package app.work.delay

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

/**
 * Hands a token back to the launcher once the delay has passed, unless it was cancelled first.
 */
class DelayedWorkTracker @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()
    private val scheduledRunnables: MutableMap<StartStopToken, Runnable> = mutableMapOf()

    fun cancelWork(token: StartStopToken) {
        // The map entry is removed while holding the lock, and the scheduler cancel runs
        // afterwards; an unknown token cancels nothing.
        synchronized(lock) {
            scheduledRunnables.remove(token)
        }?.let {
            runnableScheduler.cancel(it)
        }
    }

    fun scheduleWork(token: StartStopToken) {
        val runnable = Runnable { launchWork(token) }
        synchronized(lock) {
            // A second call for the same token replaces the stored Runnable, so cancelWork then
            // cancels only the latest one.
            scheduledRunnables.put(token, runnable)
        }
        runnableScheduler.scheduleWithDelay(delayMillis, runnable)
    }

    private fun launchWork(token: StartStopToken) {
        launcher.c(token, 3)
    }
}
