/*
 * Holds note update details; -1L, null and 0 mean unset.
 */
package app.backup

data class UpdateNotesEvent(
    val updateNoteId: Long = -1L,
    val noteCloudSuccess: Boolean? = null,
    val noteMorePopupType: Int = 0,
)
