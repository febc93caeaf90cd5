/*
 * Records a succeeded backup queue task on the IO dispatcher and then reports its id, while the
 * queue task itself is ended straight away.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.taskqueue.QueueTask

internal class MarkSucceededThenEndTask(
    private val scope: CoroutineScope,
    private val task: QueueTask,
    private val repository: BackupRepository,
    private val taskId: Long,
    private val onFinished: (Long) -> Unit // 外部回调，用来通知任务已完成
) : () -> Unit {
    override fun invoke() {
        run()
    }

    fun run() {
        // 启动协程记录成功结果
        scope.launch(Dispatchers.IO) {
            // 记录结果后回调
            repository.markSucceeded(taskId)
            // Runs after markSucceeded, so listeners see the recorded result.
            onFinished(taskId) // 通知任务已完成
        }

        // 协程启动后立即结束队列任务
        task.cancel()
    }
}
