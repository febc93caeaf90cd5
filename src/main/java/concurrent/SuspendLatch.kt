/*
 * Completion happens once, so later countDown calls change nothing, and any number of coroutines
 * may await together.
 */
package concurrent

import kotlinx.coroutines.CompletableDeferred

/**
 * A one-shot latch for coroutines: await suspends until countDown has been called once, and returns at once
 * after that.
 */
class SuspendLatch {
    private val done = CompletableDeferred<Unit>()

    fun countDown() {
        done.complete(Unit)
    }

    suspend fun await() = done.await()
}
