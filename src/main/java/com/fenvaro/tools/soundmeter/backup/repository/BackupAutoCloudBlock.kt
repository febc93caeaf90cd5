/*
 * Adapts an automatic cloud upload to the task queue: each invocation builds a
 * BackupAutoCloudCoroutine from the stored arguments, launches it on the IO dispatcher and returns
 * its job.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.taskqueue.QueueTask

internal class AutoCloudBackupTask(
    private val repository: BackupRepository,
    private val taskId: Long,
    private val files: List<*>,
    private val progress: (String, Int, Int) -> Unit,
    private val done: () -> Unit
) : (QueueTask) -> Job {
    override fun invoke(task: QueueTask): Job {
        val coroutine = BackupAutoCloudCoroutine(repository, taskId, files, progress, done)
        // Each call makes a new scope whose job has no parent, so the returned job is the only
        // handle for cancelling the upload.
        return CoroutineScope(Dispatchers.IO).launch { coroutine.run() }
    }
}
