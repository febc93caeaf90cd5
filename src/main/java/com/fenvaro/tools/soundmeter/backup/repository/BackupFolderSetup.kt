/*
 * Makes sure the parent folder holds one folder for a history record, then passes that folder to
 * saveHistory. It lists the parent's children once and tries three cases in order: a folder
 * already named after the title, a folder whose description ends with the record id (renamed to
 * the title), or a newly created folder. Any listing, rename or create failure cancels the
 * receiver scope and returns without saving. progress receives a localized message plus current
 * and total at each stage.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import android.os.Build
import app.catalog.DriveFile as CloudFile
import com.fenvaro.tools.soundmeter.R
import com.fenvaro.tools.soundmeter.models.History
import drive.DriveFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * 在父文件夹中查找、重命名或创建以记录标题命名的音频文件夹，然后保存记录
 * */
internal suspend fun CoroutineScope.backupFolderSetup(
    repository: BackupRepository,
    parentFolder: CloudFile,
    history: History,
    current: Int,
    total: Int,
    progress: ((String, Int, Int) -> Unit)?,
): Unit = with(repository) {
    val deviceName = buildString {
        append(Build.MANUFACTURER)
        append(" ")
        append(Build.MODEL)
    }
    // With history.id 42 this ends in "_42", the suffix that the third lookup matches.
    val newDescription = "Audio Backup Directory by ${deviceName}_${history.id}"
    // Lists the parent's children only once. Every filter below works on this one snapshot, so the
    // updates made below do not show up in it.
    val files = driveService()?.listFiles(
        application(), "files(id, name, mimeType, parents, description, trashed)",
        "", "", parentFolder.id, false, { errorMsg -> cancel(errorMsg) }
    )
    // A null listing, either from an absent drive service or from a failed call, cancels the scope
    // and stops before any folder is changed.
    if (null == files) {
        cancel("获取设备ID目录内的音频文件夹内容失败")
        return
    }

    val id = history.id
    val fileName = history.title
    //以记录标题命名的旧描述文件夹改为带设备名和记录ID的新描述
    files.filter { it is DriveFile && it.isFolder() && it.description ==  "Audio Backup Directory" && it.name == fileName }.apply {
        if(isNotEmpty()){
            forEach {
                // The snapshot is not refreshed after this update, but the next filter matches on
                // name alone, so these folders are still reused.
                driveService()?.updateFile(application(), it.id, FOLDER_FIELDS, null, null, newDescription, false, null)
            }
        }
    }

    // A folder already named after the title takes priority over the id match. If there are
    // several, the first one listed is used.
    files.filter { it is DriveFile && it.isFolder() && it.name == fileName }.apply {
        if (isNotEmpty()) {
            progress?.invoke(
                String.format(
                    application().getString(R.string.folder_created_des),
                    fileName
                ), current, total
            )
            saveHistory(get(0), history, fileName!!, current, total, progress)
            return
        }
    }
    // Reached only when no folder carries the title name. An id-suffix match is renamed to the
    // title and given the new description.
    files.filter { it is DriveFile && it.isFolder() && it.description?.endsWith("_$id") == true }
        .apply {
            if (isNotEmpty()) {
                progress?.invoke(
                    application().getString(R.string.note_title_change_des),
                    current, total
                )
                //重命名该文件夹名称
                val dFile = get(0)
                val folder =
                    driveService()?.updateFile(
                        application(),
                        dFile.id, FOLDER_FIELDS, fileName, null, newDescription, false,
                        RenameFolderErrorCallback(this@backupFolderSetup)
                    )
                // A null result cancels the scope and returns. The error callback also cancels the
                // scope when a failure is reported.
                if (null == folder) {
                    cancel("重命名音频文件夹 $fileName 失败")
                    return
                } else {
                    progress?.invoke(
                        String.format(
                            application().getString(R.string.folder_rename_success_des),
                            dFile.name,
                            fileName
                        ), current, total
                    )
                }
                saveHistory(folder, history, fileName!!, current, total, progress)
                return
            }
        }
    progress?.invoke(
        String.format(application().getString(R.string.creating_folder_des), fileName),
        current, total
    )
    val createFolder =
        driveService()?.createFile(
            application(), fileName!!,
            "application/vnd.google-apps.folder",
            newDescription, null, parentFolder.id,
            CreateFolderErrorCallback(this@backupFolderSetup)
        )
    if (null == createFolder) {
        cancel("创建音频文件夹 $fileName 失败")
        return
    } else {
        progress?.invoke(
            String.format(
                application().getString(R.string.creating_folder_success_des),
                fileName
            ), current, total
        )
    }
    // fileName is smart-cast to non-null here because of the earlier !! in createFile.
    saveHistory(createFolder, history, fileName, current, total, progress)
}
