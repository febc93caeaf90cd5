package app.audio.backup;

import db.a_2;
import entity.AudioBackupFailure;

public interface FailureDao {
    /**
     * Removes every failure row whose audio_id matches, not the row id.
     */
    Object deleteById(final long audioId, a_2 continuation);

    Object insertAll(final AudioBackupFailure[] audioBackupFailure, a_2 continuation);

    Object getAll(a_2 continuation);
}
