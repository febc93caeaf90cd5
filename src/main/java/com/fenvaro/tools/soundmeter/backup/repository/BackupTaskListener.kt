/*
 * Implements TaskQueueListener with empty callbacks, so queue start and completion events are
 * ignored.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import listener.TaskQueueListener

class BackupTaskListener internal constructor() : TaskQueueListener {
    override fun onTaskStart(taskId: String) {
    }

    override fun onTaskComplete(taskId: String) {
    }
}
