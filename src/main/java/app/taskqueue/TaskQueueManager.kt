/*
 * Runs queued tasks one at a time on an IO coroutine scope, keyed by task id. addTask stores the
 * task and calls scheduleNext, which starts a waiting task through runTask. While a task's job
 * runs, the mutex is held and currentTask is set. The job's completion handler clears them, tells
 * the listener, and starts another waiting task.
 */
package app.taskqueue

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import listener.TaskQueueListener

class TaskQueueManager {

    private var listener: TaskQueueListener? = null

    private var scope: CoroutineScope

    // Held while a task's job runs, so only one task is handled at a time
    private var mutex: Mutex = Mutex()

    /**
     * Keyed by taskId, so a new task with an existing id replaces the old one. Iteration follows
     * hash order, not insertion order.
     */
    private val waitingTasks = ConcurrentHashMap<String, QueueTask>()

    /**
     * Holds the running task and its Job, and is null to null when idle.
     */
    private var currentTask: Pair<QueueTask?, Job?> = null to null

    private var currentJob: Job? = null

    private var runningJob: Job? = null

    init {
        scope = CoroutineScope(SupervisorJob().plus(Dispatchers.IO))
    }

    private fun scheduleNext() {
        // Cancelling the previous scheduling coroutine leaves only the latest call trying to start
        // a task.
        currentJob?.cancel()
        currentJob = scope.launch {
            // Nothing to start while the current task's job is still active
            if (currentTask.second != null && currentTask.second?.isActive != false) return@launch
            if (waitingTasks.isEmpty()) return@launch
            // runTask returns Unit, which is non-null, so only the first entry is ever tried.
            waitingTasks.firstNotNullOfOrNull { entry ->
                runTask(entry.value)
            }
        }
    }

    private suspend fun runTask(task: QueueTask?) {
        "TaskQueueManager: tryHandleTask task -> ${task?.taskId}"
        task ?: return
        // Suspends until the running job's completion handler, or addTask, releases the lock.
        mutex.lock()
        // The task may have been replaced or removed while this coroutine waited for the lock.
        if (waitingTasks[task.taskId] !== task) {
            mutex.unlock()
            return
        }
        try {
            runningJob = task.run()
            currentTask = task to runningJob
            waitingTasks.remove(task.taskId)
            val job = runningJob
            runningJob?.invokeOnCompletion { cause ->
                // A job cancelled by addTask has already had its lock released there
                if (currentTask.second !== job) return@invokeOnCompletion
                currentTask = null to null
                if (mutex.isLocked)
                    mutex.unlock()
                if (cause == null) listener?.onTaskComplete(task.taskId)
                scope.launch {
                    if (waitingTasks.isEmpty())
                        return@launch
                    try {
                        // Throws NoSuchElementException only if the map emptied after the check
                        // above.
                        waitingTasks.firstNotNullOf {
                            runTask(it.value)
                        }
                    } catch (ex: NoSuchElementException) {
                        ex.printStackTrace()
                    }
                }
            }
            listener?.onTaskStart(task.taskId)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Cleanup runs only when task.run() threw before the task became current.
            if (currentTask.first !== task) {
                waitingTasks.remove(task.taskId, task)
                if (mutex.isLocked)
                    mutex.unlock()
                scheduleNext()
            }
        }
    }

    fun addTask(task: QueueTask) {
        // Re-adding the running task's id cancels its job and frees the lock, then queues the new
        // task.
        if (currentTask.first?.taskId == task.taskId) {
            "TaskQueueManager: cancel ${task.taskId}"
            currentTask = null to null
            runningJob?.cancel()
            if (mutex.isLocked)
                mutex.unlock()
        } else {
            waitingTasks[task.taskId]?.let {
                "TaskQueueManager: remove ${task.taskId}"
                waitingTasks.remove(it.taskId)
            }
        }
        "TaskQueueManager: addTask currentTask -> $currentTask"
        waitingTasks[task.taskId] = task
        scheduleNext()
        "TaskQueueManager: waitingTasks -> $waitingTasks"
    }

    fun setListener(listener: TaskQueueListener) {
        this.listener = listener
    }
}
