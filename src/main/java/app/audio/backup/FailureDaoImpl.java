/*
 * Implements FailureDao on a Room database over the audio_cloud_backup_failure table. The
 * constructor builds the insert adapter and reusable delete statements once, bound to the given
 * database. Each DAO method wraps its work in a Callable handed to CoroutinesRoom.execute, which
 * runs it away from the caller and resumes the supplied continuation with the result. Writes open
 * their own transaction and mark it successful only after the statement returns. getAll turns each
 * cursor row into an AudioBackupFailure built from id, audio_id and failure_date.
 */
package app.audio.backup;

import kotlin.Unit;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import kotlin.coroutines.Continuation;
import entity.AudioBackupFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FailureDaoImpl implements FailureDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByAudioStatement;

    public FailureDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            protected String createQuery() {
                // OR REPLACE makes a record whose key already exists overwrite the stored row
                // instead of aborting the whole array insert.
                return "INSERT OR REPLACE INTO `audio_cloud_backup_failure` (`id`,`audio_id`,`failure_date`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                // Room hands each element over untyped, and the cast routes it to the typed
                // overload, so an element of another class throws ClassCastException.
                bind(statement, (AudioBackupFailure) value);
            }

            // Placeholders are 1-based and follow the column list in createQuery: 1 is id, 2 is
            // audio_id and 3 is failure_date. Reordering one side without the other would store
            // values in the wrong columns.
            protected void bind(SupportSQLiteStatement statement, AudioBackupFailure value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getAudioId());
                statement.bindLong(3, value.getFailureDate());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from audio_cloud_backup_failure";
            }
        };
        this.deleteByAudioStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The single placeholder is filled at index 1 with the audio id, so one call
                // removes every row with that id, or none if there are no matches.
                return "delete from audio_cloud_backup_failure where audio_id = (?)";
            }
        };
    }

    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteById(final long audioId, Continuation continuation) {
        // The true flag makes CoroutinesRoom run the callable on Room's transaction executor. The
        // explicit begin and end below wrap the single delete.
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                // stmt is taken before the outer try, so the outer finally hands it back through release
                // on every path, even when the inner block throws.
                SupportSQLiteStatement stmt = deleteByAudioStatement.acquire();
                // The statement object is shared and reused, so each call rebinds index 1 with its
                // own audio id before executing.
                stmt.bindLong(1, audioId);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        // setTransactionSuccessful runs only after executeUpdateDelete returns; if that throws,
                        // it is skipped while endTransaction in the finally still runs.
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
    public Object insertAll(final AudioBackupFailure[] audioBackupFailure, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // The whole array goes through one insert call, between the same beginTransaction and
                    // endTransaction pair.
                    insertionAdapter.insert(audioBackupFailure);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation continuation) {
        // The pooled query is taken with zero bind arguments because the select has no
        // placeholders. It goes back to the pool in the callable's finally, after the cursor is
        // closed.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("select * from audio_cloud_backup_failure", 0);
        // The false flag means this read is not run as a transaction.
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new Callable() {
            @Override
            public java.util.List<AudioBackupFailure> call() {
                Cursor cursor = DBUtil.query(database, sql, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop. A missing column
                    // throws at once, and the finally still closes the cursor and releases the
                    // query.
                    int columnIndexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexAudioId = CursorUtil.getColumnIndexOrThrow(cursor, "audio_id");
                    int columnIndexFailureDate = CursorUtil.getColumnIndexOrThrow(cursor, "failure_date");
                    // Capacity is preset to the row count, so for 3 rows the list never has to
                    // grow while it fills.
                    java.util.List<AudioBackupFailure> result = new ArrayList(cursor.getCount());
                    // The cursor starts before the first row, so an empty table skips the loop and
                    // returns an empty list. Otherwise each row becomes one entity, added in
                    // cursor order.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(columnIndexId);
                        long audioId = cursor.getLong(columnIndexAudioId);
                        long failureDate = cursor.getLong(columnIndexFailureDate);
                        AudioBackupFailure entity = new AudioBackupFailure(id, audioId, failureDate);
                        result.add(entity);
                    }
                    return result;
                } finally {
                    cursor.close();
                    sql.release();
                }
            }
        }, continuation);
    }
}
