package com.fenvaro.tools.soundmeter.backup.repository

import listener.TaskListener

/**
 * Both callbacks are empty, so task start and finish events are accepted and ignored.
 */
class BackupTaskListener internal constructor() : TaskListener {
    override fun onTaskStarted(taskId: String) {
    }

    override fun onTaskFinished(taskId: String) {
    }
}
