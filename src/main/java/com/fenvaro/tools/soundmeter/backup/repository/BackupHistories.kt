/*
 * Backs up sound-meter histories to a drive folder from inside a coroutine scope, reporting each
 * step as a message plus current and total counts through the optional progress callback. A
 * non-empty historiesParam is backed up as given. Otherwise historyIdParam 0 backs up every local
 * history after deleting remote entries that match no local history, and any other id backs up
 * only that one history. The stop check runs before any work and before each item in a list; when
 * it fires, onStoppedCallback is invoked and the function returns. Error callbacks given to drive
 * calls cancel this receiver scope.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import database.HistoryRepository
import com.fenvaro.tools.soundmeter.R
import com.fenvaro.tools.soundmeter.models.History
import drive.DriveFile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal suspend fun CoroutineScope.backupHistories(
     progress: ((String, Int, Int) -> Unit)?,
     backupRepository: BackupRepository,
     rootDriveFile: DriveFile,
     backupDriveFile: DriveFile,
     onStoppedCallback: (() -> Unit)?,
     historiesParam: List<History>?,
     historyIdParam: Int,
) {
    // The returned context supplies the string resources and the HistoryRepository instance used
    // below.
    val application = application(backupRepository)
    progress?.invoke(
        application.getString(R.string.initialize_backup_folder_success), 0, 1
    )

    // Builds the displayed path from the two folder names; root "A" and backup "B" give
    // "/SoundMeter_Backup/A/B", which is substituted into the resource format string.
    progress?.invoke(
        String.format(
            application.getString(R.string.backup_folder_path_is),
            "/SoundMeter_Backup/${rootDriveFile.name}/${backupDriveFile.name}"
        ), 0, 1
    )
    progress?.invoke(
        application.getString(R.string.start_backing_des), 0, 1
    )
    // Checked once before any listing, deletion or upload, so a stop that is already requested
    // does no drive or database work.
    if (isStopped(backupRepository)) {
        onStoppedCallback?.invoke()
        return
    }

    val histories: List<History>

    val historyId = historyIdParam
    // A non-null, non-empty list takes priority; historyIdParam is only read when the list is null
    // or empty.
    if (historiesParam.isNullOrEmpty()) {
        if (historyId == 0) { // 备份所有
            val driveService = backupRepository.driveService()
            var driveFilesRoot: List<DriveFile>? = null
            // With no drive service, driveFilesRoot stays null, so the deletion pass is skipped
            // but every history is still backed up.
            if (driveService != null) {
                // The fields string limits the returned metadata to what the matching below needs;
                // a listing error cancels this scope through the callback.
                driveFilesRoot = driveService.listFiles(
                    application, "files(id, name, mimeType, parents, description, trashed)", "", "",
                    backupDriveFile.id, false, ListFilesErrorCallback(this)
                )
            }
            histories = HistoryRepository.getInstance(application.applicationContext).all
            if (!driveFilesRoot.isNullOrEmpty()) {
                // Delete backup folders whose local history no longer exists
                for (driveFile in driveFilesRoot) {
                    // A remote entry is kept if any local history id equals the id parsed from its
                    // description; for example, description "h_7" with a local history of id 7 is
                    // kept.
                    var haveFolder = false
                    for (history in histories) {
                        val backupId = if (driveFile.description != null) {
                            // Takes the text after the last underscore as the id, e.g. "x_42"
                            // gives 42. A description without an underscore parses whole, and a
                            // non-numeric one gives 0, as a missing description does.
                            driveFile.description?.substring(driveFile.description!!.lastIndexOf("_") + 1)!!.toIntOrNull() ?: 0
                        } else 0

                        val localDataId = history.id
                        println("backupId:$backupId   name:${driveFile.name}  localDataId:$localDataId")
                        if (backupId == localDataId) {
                            haveFolder = true
                            break
                        }
                    }
                    // An entry with no matching local history is deleted from the drive.
                    if (!haveFolder) {
                        val fileDelete = backupRepository.driveService()?.deleteFile(
                            application,
                            driveFile.id,
                            DeleteDriveFileErrorCallback(this)
                        )
                        // A null result (no drive service) and false are both treated as failure,
                        // which ends the whole backup before any upload and skips the success
                        // message.
                        if (fileDelete == true) {
                            println("删除 ${driveFile.name} 文件成功")
                        } else {
                            println("删除 ${driveFile.name} 文件失败")
                            return
                        }
                    }
                }
            }

            // A false result means a stop was requested, so the function returns without the final
            // 100/100 message.
            if (!backupEach(backupRepository,backupDriveFile,histories,progress,onStoppedCallback)){
                return
            }
        } else {
            // An id with no local history returns silently, without a success message.
            val history: History =
                HistoryRepository.getInstance(application.applicationContext).getHistory(historyId)
                    ?: return
            // The single history is reported as item 0 of 1; a CancellationException cancels this
            // scope with its message, and execution then reaches the final progress call.
            try {
                backupRepository.backupHistory(
                    backupDriveFile,
                    history,
                    0,
                    1,
                    progress
                )
            } catch (e: CancellationException) {
                e.printStackTrace()
                this@backupHistories.cancel(e.message.toString())
            }
        }
    } else {
        // A caller-supplied list is backed up without the remote deletion pass.
        histories = historiesParam
        if (!backupEach(backupRepository,backupDriveFile,histories,progress,onStoppedCallback)){
            return
        }
    }

    progress?.invoke(
        application.getString(R.string.backup_success_des), 100, 100
    )
}

/**
 * Backs up the histories in list order, checking for a stop before each one, and returns false
 * only when stopped. Item i is reported as i+1 of size+1, so three histories report 1/4, 2/4 and
 * 3/4, and the caller then reports 100/100. A CancellationException from one item is printed and
 * the loop moves on to the next.
 */
private suspend fun CoroutineScope.backupEach(
    backupRepository: BackupRepository,
    backupDriveFile: DriveFile,
    histories: List<History>,
    progress: ((String, Int, Int) -> Unit)?,
    onStoppedCallback: (() -> Unit)?,
):Boolean{
    for (i in histories.indices) {
        if (isStopped(backupRepository)) {
            onStoppedCallback?.invoke()
            return false
        }
        val history = histories[i]
        try {
            backupRepository.backupHistory(
                backupDriveFile,
                history,
                i + 1,
                histories.size + 1,
                progress
            )
        } catch (e: CancellationException) {
            e.printStackTrace()
        }
    }
    return true
}
