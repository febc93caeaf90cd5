/*
 * Pairs an id with a block that starts a coroutine Job, which run invokes with the task as
 * receiver.
 */
package app.taskqueue

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

class QueueTask(
    val taskId: String,
    private val block: QueueTask.() -> Job
) {

    private var mutex: Mutex? = null

    fun cancel() {
        if (mutex?.isLocked == true) {
            mutex?.unlock()
        }
        mutex = null
    }

    fun run() = block()
}
