/*
 * Adapts a backup run to the task queue: each invocation builds a BackupTaskRunner holding the
 * queue task and the callbacks, launches it on the IO dispatcher and returns the job.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import taskid.TaskIdProvider
import app.taskqueue.QueueTask

internal class BackupTaskBlock(
    private val taskIdProvider: TaskIdProvider,
    private val repository: BackupRepository,
    private val activity: Activity,
    private val onStarted: (Long) -> Unit,
    private val onFinished: (Long) -> Unit,
    private val onDone: (String) -> Unit
) : (QueueTask) -> Job {
    override fun invoke(task: QueueTask): Job = launchBackupCoroutine(task)

    private fun launchBackupCoroutine(task: QueueTask): Job {
        val runner = BackupTaskRunner(
            taskIdProvider = taskIdProvider,
            repository = repository,
            activity = activity,
            onStarted = onStarted,
            onFinished = onFinished,
            queueTask = task,
            onDone = onDone
        )
        // The runner receives the launched coroutine's own scope, so the progress and fail blocks
        // it builds act on this job, which has no parent.
        return CoroutineScope(Dispatchers.IO).launch { runner.run(this) }
    }
}
