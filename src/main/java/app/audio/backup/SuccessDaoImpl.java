/*
 * Implements SuccessDao for the audio_cloud_backup_success table on a Room database. The insert
 * adapter and both delete statements are built once in the constructor. Each method wraps its work
 * in a Callable passed to CoroutinesRoom.execute with the transaction flag set, and the given
 * continuation is resumed when the work is done. Every write opens its own transaction and marks
 * it successful only after the statement returns, so a failed insert or delete is rolled back.
 */
package app.audio.backup;

import kotlin.Unit;

import androidx.room.RoomDatabase;

import kotlin.coroutines.Continuation;
import entity.AudioBackupSuccess;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SuccessDaoImpl implements SuccessDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByAudioStatement;

    public SuccessDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            protected String createQuery() {
                // OR REPLACE overwrites a row that conflicts on a unique key instead of failing
                // the whole array insert.
                return "INSERT OR REPLACE INTO `audio_cloud_backup_success` (`id`,`audio_id`,`success_date`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                bind(statement, (AudioBackupSuccess) value);
            }

            // Indexes 1 to 3 must match the column order in the insert text: id, audio_id, then
            // success_date.
            protected void bind(SupportSQLiteStatement statement, AudioBackupSuccess value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getAudioId());
                statement.bindLong(3, value.getSuccessDate());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from audio_cloud_backup_success";
            }
        };
        this.deleteByAudioStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The audio id is bound at index 1. Every row carrying that id matches, so one
                // call may remove several records, or none.
                return "delete from audio_cloud_backup_success where audio_id = (?)";
            }
        };
    }

    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteById(final long audioId, Continuation continuation) {
        // The true flag makes CoroutinesRoom run the callable on Room's transaction executor, and
        // the inner begin and end wrap the single delete.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                // stmt is taken before the outer try; the outer finally passes it back through release
                // on every path.
                SupportSQLiteStatement stmt = deleteByAudioStatement.acquire();
                stmt.bindLong(1, audioId);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        // setTransactionSuccessful is reached only when executeUpdateDelete returns normally;
                        // endTransaction runs either way.
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByAudioStatement.release(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final AudioBackupSuccess[] audioBackupSuccess, Continuation continuation) {
        // An empty array still opens and commits a transaction, and it writes nothing.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {

                database.beginTransaction();
                try {
                    // The whole array goes through one insert call inside a single transaction.
                    insertionAdapter.insert(audioBackupSuccess);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        // Clears the whole table in one transaction. The shared statement is acquired and released
        // around the delete, just as in deleteById.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                // Has no placeholders, so nothing is bound before executeUpdateDelete.
                SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        // The count of removed rows that executeUpdateDelete returns is discarded.
                        // An already empty table still completes normally.
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteAllStatement.release(stmt);
                }
            }
        }, continuation);
    }
}
