/*
 * Posts a status event for the task ID on the default EventBus, using the one-argument
 * constructor.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import app.backup.UpdateNotesEvent as BackupStatusEvent
import org.greenrobot.eventbus.EventBus

internal object TaskStartReporter : (Long) -> Unit {
    override fun invoke(taskId: Long) =
        EventBus.getDefault().post(BackupStatusEvent(taskId))
}
