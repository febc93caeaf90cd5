/*
 * Declares suspending operations on backup success records: delete those of one audio id, insert
 * an array of them, or delete every row.
 */
package app.audio.backup;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import entity.AudioBackupSuccess;

public interface SuccessDao {
    Object deleteById(final long audioId, Continuation<? super Unit> continuation);

    Object insertAll(final AudioBackupSuccess[] audioBackupSuccess, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
