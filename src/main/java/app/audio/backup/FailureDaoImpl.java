package app.audio.backup;

import ab.o_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import db.a_2;
import entity.AudioBackupFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import p1.g_2;
import p1.k_2;
import p1.r_2;
import p1.t_2;

public final class FailureDaoImpl implements FailureDao {
    private final RoomDatabase database;
    private final k_2 insertionAdapter;
    private final t_2 deleteAllStatement;
    private final t_2 deleteByAudioStatement;

    public FailureDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new k_2(database) {

            @Override
            protected String e() {
                // OR REPLACE makes a row with an existing id overwrite the stored one instead of
                // failing, so saving the same id twice keeps a single row.
                return "INSERT OR REPLACE INTO `audio_cloud_backup_failure` (`id`,`audio_id`,`failure_date`) VALUES (?,?,?)";
            }

            @Override
            protected void i(t1.k_2 statement, Object value) {
                bind(statement, (AudioBackupFailure) value);
            }

            protected void bind(t1.k_2 statement, AudioBackupFailure value) {
                // Bind indices are 1-based and must follow the column order in the statement
                // above: id, audio_id, failure_date.
                statement.g0(1, value.getId());
                statement.g0(2, value.getAudioId());
                statement.g0(3, value.getFailureDate());
            }
        };
        this.deleteAllStatement = new t_2(database) {
            @Override
            public String e() {
                return "delete from audio_cloud_backup_failure";
            }
        };
        this.deleteByAudioStatement = new t_2(database) {
            @Override
            public String e() {
                // Matches on audio_id, so every failure recorded for one audio goes at once,
                // whatever their ids.
                return "delete from audio_cloud_backup_failure where audio_id = (?)";
            }
        };
    }

    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteById(final long audioId, a_2 continuation) {
        return g_2.b(database, true, new Callable() {
            @Override
            public o_2 call() {
                // stmt is taken before the outer try, so the outer finally hands it back through h
                // on every path, even when the inner block throws.
                t1.k_2 stmt = deleteByAudioStatement.b();
                stmt.g0(1, audioId);
                try {
                    database.e();
                    try {
                        stmt.G();
                        // D() runs only after G() returns; if G() throws, D() is skipped while i()
                        // in the finally still runs.
                        database.D();
                        return o_2.a;
                    } finally {
                        database.i();
                    }
                } finally {
                    deleteByAudioStatement.h(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final AudioBackupFailure[] audioBackupFailure, a_2 continuation) {
        return g_2.b(database, true, new Callable() {
            @Override
            public o_2 call() {
                database.e();
                try {
                    // The whole array goes through one k() call, between the same e() and i()
                    // pair.
                    insertionAdapter.k(audioBackupFailure);
                    database.D();
                    return o_2.a;
                } finally {
                    database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(a_2 continuation) {
        // The query has no placeholders, hence 0 arguments.
        final r_2 sql = r_2.c("select * from audio_cloud_backup_failure", 0);
        return g_2.a(database, false, r1.b_2.a(), new Callable() {
            @Override
            public java.util.List<AudioBackupFailure> call() {
                Cursor cursor = r1.b_2.c(database, sql, false, null);
                try {
                    // Indices are found by column name, so select * does not depend on the table's
                    // column order.
                    int columnIndexId = r1.a_2.e(cursor, "id");
                    int columnIndexAudioId = r1.a_2.e(cursor, "audio_id");
                    int columnIndexFailureDate = r1.a_2.e(cursor, "failure_date");
                    // Sized to the row count; an empty table gives an empty list, not null.
                    java.util.List<AudioBackupFailure> result = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(columnIndexId);
                        long audioId = cursor.getLong(columnIndexAudioId);
                        long failureDate = cursor.getLong(columnIndexFailureDate);
                        AudioBackupFailure entity = new AudioBackupFailure(id, audioId, failureDate);
                        result.add(entity);
                    }
                    return result;
                } finally {
                    // Both close and release run even if reading a row throws.
                    cursor.close();
                    sql.release();
                }
            }
        }, continuation);
    }
}
