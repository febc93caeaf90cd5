package app.drive

import android.accounts.Account
import android.app.Activity
import android.content.Context
import com.fenvaro.tools.soundmeter.R
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.HttpResponseException
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import cloud.CloudDrive
import launcher.ActivityLauncher
import drive.DriveFile
import errors.DriveError
import signin.GoogleAccountCredential
import signin.GoogleSignIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Lớp implement tương tác với GoogleDrive
 */
class DriveRepository(val builder: DriveBuilder) : CloudDrive {

    /**
     * Holds the account from the last successful signIn or silentSignIn, and a successful signOut
     * sets it back to null. isSignedIn reads only this field. getDriveService does not read it and
     * asks GoogleSignIn for the last signed-in account instead.
     */
    var account: Account? = null

    /**
     * Mutable settings that the repository reads each time it builds sign-in options, a credential
     * or a Drive client. Because build() passes the builder itself, changing a field after build()
     * still affects later calls.
     */
    class DriveBuilder {
        var appName: String = ""
        /**
         * The same scope string goes into every sign-in request, every sign-out request and every
         * OAuth2 credential, so all of them ask for the same permission.
         */
        var scope: String = "https://www.googleapis.com/auth/drive.file"
        /**
         * Created once per builder and shared by every Drive client that getDriveService builds,
         * so clients do not each get a transport of their own.
         */
        var transport: HttpTransport = NetHttpTransport()

        fun build() = DriveRepository(this)
    }

    /**
     * Starts interactive sign-in through the launcher and reports the outcome later through
     * callback, not through a return value. The callback gets true once the signed-in account has
     * been stored and false when the sign-in task fails.
     */
    override fun signIn(
        context: Context,
        activityResult: ActivityLauncher,
        callback: (Boolean) -> Unit
    ) {
        // These options match the ones built in signOut and silentSignIn (email plus the
        // configured scope), so all three calls work on a client with the same settings.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(builder.scope))
            .build()
        val client = GoogleSignIn.getClient(context, signInOptions)
        // This lambda runs when the launched sign-in screen returns its result, and the intent
        // data it carries is handed to GoogleSignIn to pull out the signed-in account.
        activityResult.launch(client.signInIntent) { result ->
            val signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            signInAccountTask.addOnSuccessListener { googleAccount ->
                account = googleAccount.account
                val credential = GoogleAccountCredential.usingOAuth2(
                    context, listOf(builder.scope)
                ).apply {
                    selectedAccount = account
                }
                // The account is already stored by the time the callback runs, so a caller that
                // checks isSignedIn inside it sees true.
                callback(true)
            }.addOnFailureListener {
                callback(false)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and returns true only when the delete request finishes without
     * throwing. On an auth failure it signs out and passes a localized tip to error. On a JSON or
     * HTTP error it returns false and does not call error. On a timeout, unknown host or other IO
     * failure it passes the exception message to error.
     */
    override suspend fun deleteFile(context: Context, id: String, error: ((String) -> Unit)?) =
        withContext(Dispatchers.IO) {
            try {
                getDriveService(context).files().delete(id).execute()
                true
            } catch (userRecoverableException: UserRecoverableAuthIOException) {
                userRecoverableException.printStackTrace()
                signOut(context)
                clearAuthState()
                error?.invoke(context.getString(R.string.google_drive_error_recoverable_auth_tips))
                false
            } catch (systemException: GoogleAuthException) {
                systemException.printStackTrace()
                signOut(context)
                clearAuthState()
                error?.invoke(context.getString(R.string.google_drive_error_google_auth_tips))
                false
            } catch (systemException: GoogleJsonResponseException) {
                systemException.printStackTrace()
                false
            } catch (systemException: HttpResponseException) {
                systemException.printStackTrace()
                false
            } catch (systemException: SocketTimeoutException) {
                systemException.printStackTrace()
                // When the exception has no message, toString() on the null message gives the text
                // "null", and that is what error receives.
                error?.invoke(systemException.message.toString())
                false
            } catch (systemException: UnknownHostException) {
                systemException.printStackTrace()
                error?.invoke(systemException.message.toString())
                false
            } catch (systemException: IOException) {
                systemException.printStackTrace()
                error?.invoke(systemException.message.toString())
                false
            }
        }

    /**
     * Builds the metadata, then uploads it with media when content is an
     * AbstractInputStreamContent. Any other content value, null included, creates a metadata-only
     * entry. Returns the created DriveFile, or null after the same error handling as deleteFile.
     */
    override suspend fun createFile(
        context: Context,
        name: String?,
        mimeType: String?,
        description: String?,
        content: Any?,
        parentId: String?,
        error: ((String) -> Unit)?,
    ) = withContext(Dispatchers.IO) {
        // Parents, mimeType and description are set only when non-null. The name is always
        // assigned, even when it is null.
        val file = File().apply {
            // A non-null parentId becomes a one-element parents list, so the new file is created
            // under that folder.
            parentId?.let { parents = listOf(it) }
            mimeType?.let { this.mimeType = it }
            this.name = name
            description?.let { this.description = description }
        }
        try {
            when (content) {
                is AbstractInputStreamContent -> {
                    val createdFile = getDriveService(context)
                        .files()
                        .create(file, content)
                        .execute()
                    // No setFields is used here, so the response holds only the server's default
                    // field set, and any field it leaves out comes back null.
                    DriveFile(
                        id = createdFile.id,
                        name = createdFile.name,
                        mimeType = createdFile.mimeType,
                        trashed = createdFile.trashed
                    )
                }

                else -> {
                    val createdFile = getDriveService(context)
                        .files()
                        .create(file)
                        .execute()
                    DriveFile(
                        id = createdFile.id,
                        name = createdFile.name,
                        mimeType = createdFile.mimeType,
                        trashed = createdFile.trashed
                    )
                }
            }
        } catch (userRecoverableException: UserRecoverableAuthIOException) {
            userRecoverableException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_recoverable_auth_tips))
            null
        } catch (systemException: GoogleAuthException) {
            systemException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_google_auth_tips))
            null
        } catch (systemException: GoogleJsonResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: HttpResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: SocketTimeoutException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: UnknownHostException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: IOException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        }
    }

    /**
     * fields is the Drive partial-response selector, for example "id,name,parents,trashed".
     * Anything not listed comes back null in the DriveFile. Besides the usual error handling, the
     * last two clauses pass every other exception's message to error, so failures end as null
     * rather than being thrown.
     */
    override suspend fun getFile(
        context: Context, fields: String, id: String, error: ((String) -> Unit)?
    ) = withContext(Dispatchers.IO) {
        try {
            val getFile: File = getDriveService(context).files().get(id)
                .setFields(fields)
                .execute()
            DriveFile(
                id = getFile.id,
                name = getFile.name,
                mimeType = getFile.mimeType,
                parents = getFile.parents?.let { ArrayList(it) },
                description = getFile.description,
                trashed = getFile.trashed,
            )
        } catch (userRecoverableException: UserRecoverableAuthIOException) {
            userRecoverableException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_recoverable_auth_tips))
            null
        } catch (systemException: GoogleAuthException) {
            systemException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_google_auth_tips))
            null
        } catch (systemException: GoogleJsonResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: HttpResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: SocketTimeoutException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: UnknownHostException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: IOException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: IllegalArgumentException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: Exception) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        }
    }

    /**
     * Sends a metadata patch for the file with the given id. When content is a stream, new media
     * goes up with the patch. When content is null, only metadata is updated. Any other content
     * type returns null without a request.
     */
    override suspend fun updateFile(
        context: Context,
        id: String,
        fields: String,
        name: String?,
        content: Any?,
        description: String?,
        trashed: Boolean,
        error: ((String) -> Unit)?,
    ) = withContext(Dispatchers.IO) {
        val file = File().apply {
            // isNullOrEmpty leaves the name out of the patch for both null and "", so the server
            // keeps the current name.
            if (!name.isNullOrEmpty()) {
                this.name = name
            }
            if (!description.isNullOrEmpty()) {
                this.description = description
            }
            // trashed goes into every patch, so every update sets the trash state. For example,
            // passing false restores a file that is in the trash.
            this.trashed = trashed
        }
        when (content) {
            is AbstractInputStreamContent -> {
                try {
                    val updateFile: File = getDriveService(context).files()
                        .update(id, file, content)
                        .setFields(fields).execute()
                    // description, parents and md5Checksum are set to null here even when fields
                    // asked the server for them.
                    DriveFile(
                        id = updateFile.id,
                        name = updateFile.name,
                        mimeType = updateFile.mimeType,
                        description = null,
                        parents = null,
                        md5Checksum = null,
                        trashed = updateFile.trashed,
                    )
                } catch (systemException: Exception) {
                    // In the media branch a single Exception clause handles every failure the same
                    // way: it passes the message to error and returns null, with no sign-out.
                    systemException.printStackTrace()
                    error?.invoke(systemException.message.toString())
                    null
                }
            }

            // Metadata-only update, with the same error handling as deleteFile.
            null -> {
                try {
                    val updateFile: File = getDriveService(context).files()
                        .update(id, file)
                        .setFields(fields)
                        .execute()
                    DriveFile(
                        id = updateFile.id,
                        name = updateFile.name,
                        mimeType = updateFile.mimeType,
                        description = null,
                        parents = null,
                        md5Checksum = null,
                        trashed = updateFile.trashed,
                    )
                } catch (userRecoverableException: UserRecoverableAuthIOException) {
                    userRecoverableException.printStackTrace()
                    signOut(context)
                    clearAuthState()
                    error?.invoke(context.getString(R.string.google_drive_error_recoverable_auth_tips))
                    null
                } catch (systemException: GoogleAuthException) {
                    systemException.printStackTrace()
                    signOut(context)
                    clearAuthState()
                    error?.invoke(context.getString(R.string.google_drive_error_google_auth_tips))
                    null
                } catch (systemException: GoogleJsonResponseException) {
                    systemException.printStackTrace()
                    null
                } catch (systemException: HttpResponseException) {
                    systemException.printStackTrace()
                    null
                } catch (systemException: SocketTimeoutException) {
                    systemException.printStackTrace()
                    error?.invoke(systemException.message.toString())
                    null
                } catch (systemException: UnknownHostException) {
                    systemException.printStackTrace()
                    error?.invoke(systemException.message.toString())
                    null
                } catch (systemException: IOException) {
                    systemException.printStackTrace()
                    error?.invoke(systemException.message.toString())
                    null
                }
            }

            else -> null
        }
    }

    /**
     * Builds a client with the same options as signIn and waits for its sign-out. Tasks.await
     * blocks the thread and may not be called on the main thread, which is why this runs on the IO
     * dispatcher. account is cleared only when sign-out succeeds. Any exception returns false and
     * leaves account as it was.
     */
    override suspend fun signOut(context: Context): Boolean = withContext(Dispatchers.IO) {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope(builder.scope))
            .build()
        val client = GoogleSignIn.getClient(context, signInOptions)
        try {
            Tasks.await(client.signOut())
            account = null
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * With a null file, the content is downloaded into memory; otherwise it is written to that
     * file. The stream is returned already closed. A ByteArrayOutputStream still gives its bytes
     * through toByteArray after close. Returns null after the same error handling as deleteFile.
     */
    override suspend fun downloadFile(context: Context, id: String, file: java.io.File?, error: ((String) -> Unit)?) = withContext(Dispatchers.IO) {
        val outputStream: OutputStream = when (file) {
            null -> ByteArrayOutputStream()
            else -> FileOutputStream(file)
        }
        try {
            getDriveService(context).files()
                .get(id)
                .executeMediaAndDownloadTo(outputStream)
            // Flushing and closing before returning makes sure every byte has reached the file
            // before the caller uses it.
            outputStream.flush()
            outputStream.close()
            outputStream
        } catch (userRecoverableException: UserRecoverableAuthIOException) {
            userRecoverableException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_recoverable_auth_tips))
            null
        } catch (systemException: GoogleAuthException) {
            systemException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_google_auth_tips))
            null
        } catch (systemException: GoogleJsonResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: HttpResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: SocketTimeoutException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: UnknownHostException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: IOException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        }
    }

    /**
     * When GoogleSignIn reports no last signed-in account, this signs out and returns false
     * without trying. Otherwise it waits for the silent sign-in on the IO thread and stores the
     * resulting account. Any failure signs out and returns false, so a failed attempt never leaves
     * a stale account behind.
     */
    override suspend fun silentSignIn(activity: Activity): Boolean = withContext(Dispatchers.IO) {
        val signInAccount = GoogleSignIn.getLastSignedInAccount(activity)
        if (signInAccount != null) {
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(builder.scope))
                .build()
            val client = GoogleSignIn.getClient(activity, signInOptions)
            try {
                val result = Tasks.await(client.silentSignIn())
                account = result.account
                true
            } catch (e: Exception) {
                // signOut is itself a suspend function, so it runs in this same IO context before
                // false is returned.
                signOut(activity)
                false
            }
        } else {
            signOut(activity)
            false
        }
    }

    /**
     * Builds the Drive query q from the filters that are set, joined with " and ". For example,
     * name "a'b", an empty mimeType, parentId "p1" and trashed false give: name = 'a\'b' and 'p1'
     * in parents and trashed = false. fields selects the list response, as in
     * "files(id,name,parents)". Returns the mapped files, or null after the same error handling as
     * deleteFile.
     */
    override suspend fun listFiles(
        context: Context,
        fields: String,
        name: String,
        mimeType: String,
        parentId: String,
        trashed: Boolean?,
        error: ((String) -> Unit)?
    ) = withContext(Dispatchers.IO) {
        val stringBuilder = StringBuilder()
        if (name.isNotEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" and ")
            }
            stringBuilder
                .append("name = '").append(escapeQueryValue(name)).append("'")
        }
        if (mimeType.isNotEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" and ")
            }
            stringBuilder
                .append("mimeType = '").append(escapeQueryValue(mimeType)).append("'")
        }
        if (parentId.isNotEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" and ")
            }
            // In Drive query syntax the quoted folder id comes before the in operator, which is
            // why this clause reads 'id' in parents.
            stringBuilder
                .append("'").append(escapeQueryValue(parentId)).append("'")
                .append(" in parents")
        }
        // A null trashed adds no clause, so the query matches files both in and out of the trash.
        // true or false limits the results to one of the two.
        trashed?.let {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" and ")
            }
            if (it) {
                stringBuilder.append("trashed = true")
            } else {
                stringBuilder.append("trashed = false")
            }
        }

        try {
            val listFile: FileList = getDriveService(context).files()
                .list()
                .setQ(stringBuilder.toString())
                .setFields(fields)
                .execute()
            val fileList: MutableList<File> = listFile.files
            // Keeps the server's order. This is the only mapping in the class that also copies
            // md5Checksum.
            fileList.map {
                DriveFile(
                    id = it.id,
                    name = it.name,
                    mimeType = it.mimeType,
                    parents = it.parents?.let { parentList -> ArrayList(parentList) },
                    description = it.description,
                    md5Checksum = it.md5Checksum,
                    trashed = it.trashed,
                )
            }
        } catch (userRecoverableException: UserRecoverableAuthIOException) {
            userRecoverableException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_recoverable_auth_tips))
            null
        } catch (systemException: GoogleAuthException) {
            systemException.printStackTrace()
            signOut(context)
            clearAuthState()
            error?.invoke(context.getString(R.string.google_drive_error_google_auth_tips))
            null
        } catch (systemException: GoogleJsonResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: HttpResponseException) {
            systemException.printStackTrace()
            null
        } catch (systemException: SocketTimeoutException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: UnknownHostException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        } catch (systemException: IOException) {
            systemException.printStackTrace()
            error?.invoke(systemException.message.toString())
            null
        }
    }

    /**
     * Reflects only the in-memory account field. It stays false after construction until signIn or
     * silentSignIn succeeds.
     */
    override fun isSignedIn(): Boolean {
        return account != null
    }

    /**
     * Builds a new Drive client for the last signed-in Google account.
     *
     * @param context the Android context to be used while creating the Drive service.
     * @return the Drive service.
     */
    private fun getDriveService(context: Context): Drive {
        // Builds a new Drive client on every call for the account that GoogleSignIn reports as
        // last signed in, not from the account field. When there is none, selectedAccount is set
        // to null. Each client reuses builder.transport with a fresh GsonFactory and the
        // configured app name.
        val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context)
        val googleAccountCredential =
            GoogleAccountCredential.usingOAuth2(context, listOf(builder.scope))
        googleAccountCredential.selectedAccount = lastSignedInAccount?.account
        return Drive
            .Builder(builder.transport, GsonFactory(), googleAccountCredential)
            .setApplicationName(builder.appName)
            .build()
    }

    private fun clearAuthState(): DriveError? {
        return null
    }

    // Escapes backslashes and single quotes for use inside a quoted Drive query value
    private fun escapeQueryValue(value: String): String {
        // Backslashes are escaped before quotes. In the other order, the backslash added for a
        // quote would be doubled, and the quote would end the value early. For example, it's
        // becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
    }
}
