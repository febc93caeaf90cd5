/*
 * Contract for the cloud storage the backup runs on. It covers interactive and silent sign-in,
 * sign-out, a signed-in check, and suspend calls that create, read, update, list, download and
 * delete files addressed by id. The file calls take a fields string naming what to return, plus an
 * optional error callback. They are suspend functions, so callers must invoke them from a
 * coroutine.
 */
package cloud

import android.app.Activity
import android.content.Context
import drive.DriveFile
import launcher.ActivityLauncher
import java.io.OutputStream

/**
 * A cloud drive the backup runs on: sign-in and the file calls (DriveRepository is the Google Drive one). A failed
 * call gives null (false for deleteFile) and, for most errors, hands a message to error.
 */
interface CloudDrive {
    /**
     * The outcome arrives through callback rather than a return value, true when sign-in
     * succeeded. activityResult is the launcher a sign-in screen can run through.
     */
    fun signIn(context: Context, activityResult: ActivityLauncher, callback: (Boolean) -> Unit)

    suspend fun deleteFile(context: Context, id: String, error: ((String) -> Unit)?): Boolean

    suspend fun createFile(
        context: Context, name: String?, mimeType: String?, description: String?, content: Any?, parentId: String?,
        error: ((String) -> Unit)?,
    ): DriveFile?

    suspend fun getFile(context: Context, fields: String, id: String, error: ((String) -> Unit)?): DriveFile?

    suspend fun updateFile(
        context: Context, id: String, fields: String, name: String?, content: Any?, description: String?,
        trashed: Boolean, error: ((String) -> Unit)?,
    ): DriveFile?

    suspend fun signOut(context: Context): Boolean

    suspend fun downloadFile(context: Context, id: String, file: java.io.File?, error: ((String) -> Unit)?): OutputStream?

    suspend fun silentSignIn(activity: Activity): Boolean

    /** Empty name, mimeType and parentId and a null trashed leave their clause out of the query. */
    suspend fun listFiles(
        context: Context, fields: String, name: String, mimeType: String, parentId: String, trashed: Boolean?,
        error: ((String) -> Unit)?,
    ): List<DriveFile>?

    fun isSignedIn(): Boolean
}
