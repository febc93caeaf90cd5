/*
 * Downloads the first listed file from the repository's cloud provider into a local file, sending
 * one progress update beforehand and cancelling the caller's scope on failure. Errors raised by
 * the provider while downloading also cancel that scope, through DownloadErrorReporter.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import com.fenvaro.tools.soundmeter.R
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import drive.DriveFile

internal class DownloadFile(
    private val files: List<DriveFile>,
    private val progress: ((String, Int, Int) -> Unit)?,
    private val prefix: String,
    private val repository: BackupRepository,
    private val localPath: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Only the first entry is used, and an empty list throws IndexOutOfBoundsException here.
        val file = files[0]
        // The progress message is the prefix plus the formatted file name, reported as step 0 of
        // 1.
        progress?.invoke(
            "$prefix: ${
                repository.application.getString(R.string.file_starts_downloading_desc).format(file.name)
            }",
            0,
            1
        )

        // The result is null when no cloud provider is set, as well as when downloadFile itself
        // returns null.
        val stream = repository.cloudProvider?.downloadFile(
            repository.application,
            file.id,
            File(localPath),
            DownloadErrorReporter(scope)
        )

        if (stream == null) {
            // 下载失败时取消作用域内的所有任务
            scope.cancel(
                "Download failed for files " +
                        "outputStream, cancelling all jobs."
            )

        }
    }
}
