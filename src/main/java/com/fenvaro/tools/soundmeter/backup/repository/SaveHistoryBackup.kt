/*
 * Serializes a history to JSON with Gson and saves it as history.json in the given folder. Only
 * when the history has a path does it also back up the history's files. Index and size are passed
 * through for progress reporting.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import com.fenvaro.tools.soundmeter.models.History
import com.google.gson.Gson
import drive.DriveFile

suspend fun saveHistoryBackup(
    history: History,
    backupRepository: BackupRepository,
    folderId: String,
    backupDriveFile: DriveFile,
    index: Int,
    size: Int,
    progress: ((String, Int, Int) -> Unit)?) {
    val gson = Gson()
    val historyJson = gson.toJson(history)
    saveJson(backupRepository,folderId, "history.json", historyJson, backupDriveFile, index, size, progress)
    if (history.path != null) {
        backupHistoryFiles(backupRepository,history, backupDriveFile, index, size, progress)
    }
}
