package app.audio.backup;

import db.a_2;
import entity.AudioBackupSuccess;

public interface SuccessDao {
    Object deleteById(final long audioId, a_2 continuation);

    Object insertAll(final AudioBackupSuccess[] audioBackupSuccess, a_2 continuation);

    /**
     * Clears every success row regardless of audio id.
     */
    Object deleteAll(a_2 continuation);
}
