/*
 * Posts a status event for the task ID on the default EventBus, built with true.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import app.backup.UpdateNotesEvent as BackupStatusEvent
import org.greenrobot.eventbus.EventBus

internal object TaskSuccessReporter : (Long) -> Unit {
    override fun invoke(taskId: Long) =
        EventBus.getDefault().post(BackupStatusEvent(taskId, true))
}
