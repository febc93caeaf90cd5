/*
 * Runs one queued backup task on an IO coroutine. It loads the history record for taskId, checks
 * whether backup is allowed for the activity, and then starts the repository backup. The success
 * and failure callbacks from runBackup go to MarkSucceededThenEndTask or MarkFailedThenEndTask,
 * which get the launching scope and the queue task. If backup is not allowed, the task is marked
 * failed, the running flag is cleared, onFailure is called and the queue task is cancelled.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import android.app.Activity
import database.HistoryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.taskqueue.QueueTask

/** 任务启动逻辑 */
internal class BackupTaskLauncher(
    private val taskId: Long,
    private val repository: BackupRepository,
    private val activity: Activity,
    private val onStart: (Long) -> Unit,
    private val onFailure: (Long) -> Unit,
    private val onFinished: (Long) -> Unit
) : (QueueTask) -> Job {
    /**
     * Returns the Job at once, because the work runs in a new IO scope that no caller owns.
     */
    override fun invoke(task: QueueTask): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            "CoroutineQueue----111: $taskId 任务开始执行"
            val history = HistoryRepository.getInstance(
                repository.application
            ).getHistory(taskId.toInt())

            if (history == null) {
                // 找不到对应的历史记录
                repository.handleMissingHistory(taskId)
                // Only the repository handles this case: onStart and onFailure are not called
                // here, and the queue task is not cancelled here.
                return@launch
            }
            val path = history.path
            val historyId = history.id
            "CoroutineQueue-----111: ---history: $history ---history.path: $path ----history.id: $historyId"

            if (repository.canBackup(activity)) {
                // onStart fires only after the history lookup and canBackup both pass.
                onStart(taskId)

                repository.runBackup(
                    taskId,
                    {
                        // this@launch passes the launching coroutine's scope, so the helper can
                        // act on that coroutine.
                        val runThenCancel = MarkSucceededThenEndTask(
                            scope = this@launch,
                            task = task,
                            repository = repository,
                            taskId = taskId,
                            onFinished = onFinished
                        )
                        runThenCancel.invoke()
                    },
                    {
                        val runThenCancel = MarkFailedThenEndTask(
                            scope = this@launch,
                            task = task,
                            repository = repository,
                            taskId = taskId,
                            onFailure = onFailure
                        )
                        runThenCancel.invoke()
                    }
                )
            } else {
                // Order: record the failure, clear the running flag, notify the listener, then
                // cancel the queue task.
                repository.markFailed(taskId)
                repository.setRunning(false)
                onFailure(taskId)
                task.cancel()
            }
            "CoroutineQueue----111: $taskId 任务完成"
        }
    }
}
