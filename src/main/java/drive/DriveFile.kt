/*
 * folder is worked out from mimeType when the object is made, so copy(mimeType = ...) keeps the
 * old folder value unless folder is passed too. isDirectory and isFolder() both read that value.
 */
package drive

/** A file or folder on the cloud drive, as DriveRepository reads it. */
data class DriveFile(
    private val id: String,
    private val name: String?,
    val mimeType: String? = null,
    val parents: ArrayList<String>? = null,
    private val description: String? = null,
    val md5Checksum: String? = null,
    val trashed: Boolean? = null,
    val folder: Boolean = mimeType == FOLDER_MIME_TYPE,
) : app.catalog.DriveFile {
    val isDirectory: Boolean get() = folder

    fun isFolder(): Boolean = folder

    override fun getId(): String = id

    override fun getName(): String? = name

    override fun getDescription(): String? = description

    /** A drive file is read without its folder's content. */
    override fun getItems(): List<*>? = null

    companion object {
        /**
         * The MIME type Google Drive gives to folders.
         */
        const val FOLDER_MIME_TYPE = "application/vnd.google-apps.folder"
    }
}
