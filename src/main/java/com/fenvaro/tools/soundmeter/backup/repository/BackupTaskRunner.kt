/*
 * Runs one queued backup: takes the next task ID, looks up its history record, then either starts
 * the backup with progress and fail blocks tied to the caller's scope, or aborts and cancels the
 * queue task.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import android.app.Activity
import database.HistoryRepository
import kotlinx.coroutines.CoroutineScope
import taskid.TaskIdProvider
import app.taskqueue.QueueTask

internal class BackupTaskRunner(
    private val taskIdProvider: TaskIdProvider,
    private val repository: BackupRepository,
    private val activity: Activity,
    private val onStarted: (Long) -> Unit,
    private val onFinished: (Long) -> Unit,
    private val queueTask: QueueTask,
    private val onDone: (String) -> Unit
) {
    suspend fun run(scope: CoroutineScope) {
        // A new ID is drawn on every run; toInt keeps only the low 32 bits, so IDs beyond Int
        // range look up another history key.
        val taskId = taskIdProvider.nextId()
        // Status messages are only built, never logged.
        "CoroutineQueue-----222: $taskId 任务开始执行"
        val history = HistoryRepository.getInstance(repository.getAppContext()).getHistory(taskId.toInt())
        // Without a history record the repository is told and the run ends: no start or finish
        // callback, and the queue task stays uncancelled.
        if (history == null) {
            repository.onHistoryNotFound(taskId)
            return
        }
        "CoroutineQueue-----222: ---history: $history ---history.path: ${history.path} ----history.id: ${history.id}"
        val start = repository.canStartBackup(activity)
        if (start) {
            // The start callback fires before runBackup, so listeners see the start before any
            // progress or failure.
            onStarted(taskId)
            val progress = BackupTaskProgressListener(scope, queueTask, repository, taskId, onDone)
            val fail = BackupFailBlock(scope, queueTask, repository, taskId, onFinished)
            repository.runBackup(taskId, progress, fail)
        } else {
            // Refused start: abort the task, clear the running flag, report the finish, then
            // cancel the queue task.
            repository.abortBackup(taskId)
            repository.setBackupRunning(false)
            onFinished(taskId)
            queueTask.cancel()
        }
        "CoroutineQueue----222: $taskId 任务完成"
    }
}
