/*
 * Declares suspending operations on backup failure records: delete those of one audio id, insert
 * an array of them, and read every row.
 */
package app.audio.backup;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import entity.AudioBackupFailure;

public interface FailureDao {
    Object deleteById(final long audioId, Continuation<? super Unit> continuation);

    Object insertAll(final AudioBackupFailure[] audioBackupFailure, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<AudioBackupFailure>> continuation);
}
