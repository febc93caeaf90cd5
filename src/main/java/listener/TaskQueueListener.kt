/*
 * Callback pair that reports, by task id, when a queued task starts and when it finishes.
 */
package listener

/** Told when TaskQueueManager starts and completes a task. */
interface TaskQueueListener {
    fun onTaskStart(taskId: String)

    fun onTaskComplete(taskId: String)
}
