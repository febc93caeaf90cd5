/*
 * Records a failed backup queue task on the IO dispatcher and then reports its id, while the queue
 * task itself is ended straight away.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.taskqueue.QueueTask

internal class MarkFailedThenEndTask(
    private val scope: CoroutineScope,
    private val task: QueueTask,
    private val repository: BackupRepository,
    private val taskId: Long,
    private val onFailure: (Long) -> Unit // 外部回调，用来通知任务失败
) : () -> Unit {
    override fun invoke() {
        run()
    }

    fun run() {
        // 启动协程记录失败结果
        scope.launch(Dispatchers.IO) {
            // 记录结果后回调
            repository.markFailed(taskId)
            // Runs after markFailed, so listeners see the recorded result.
            onFailure(taskId) // 通知任务失败
        }

        // 协程启动后立即结束队列任务
        task.cancel()
    }
}
