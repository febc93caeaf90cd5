package app.audio.backup;

import ab.o_2;

import androidx.room.RoomDatabase;

import db.a_2;
import entity.AudioBackupSuccess;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import p1.g_2;
import p1.k_2;
import p1.t_2;

public final class SuccessDaoImpl implements SuccessDao {
    private final RoomDatabase database;
    private final k_2 insertionAdapter;
    private final t_2 deleteAllStatement;
    private final t_2 deleteByAudioStatement;

    public SuccessDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new k_2(database) {

            @Override
            protected String e() {
                // OR REPLACE makes a row with an existing id overwrite the stored one instead of
                // failing.
                return "INSERT OR REPLACE INTO `audio_cloud_backup_success` (`id`,`audio_id`,`success_date`) VALUES (?,?,?)";
            }

            @Override
            protected void i(t1.k_2 statement, Object value) {
                bind(statement, (AudioBackupSuccess) value);
            }

            protected void bind(t1.k_2 statement, AudioBackupSuccess value) {
                // Bind indices are 1-based and must follow the column order id, audio_id,
                // success_date.
                statement.g0(1, value.getId());
                statement.g0(2, value.getAudioId());
                statement.g0(3, value.getSuccessDate());
            }
        };
        this.deleteAllStatement = new t_2(database) {
            @Override
            public String e() {
                return "delete from audio_cloud_backup_success";
            }
        };
        this.deleteByAudioStatement = new t_2(database) {
            @Override
            public String e() {
                // Matches on audio_id, so all success rows for one audio are removed together.
                return "delete from audio_cloud_backup_success where audio_id = (?)";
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
                // stmt is taken before the outer try; the outer finally passes it back through h
                // on every path.
                t1.k_2 stmt = deleteByAudioStatement.b();
                stmt.g0(1, audioId);
                try {
                    database.e();
                    try {
                        stmt.G();
                        // D() is reached only when G() returns normally; i() runs either way.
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
    public Object insertAll(final AudioBackupSuccess[] audioBackupSuccess, a_2 continuation) {
        return g_2.b(database, true, new Callable() {
            @Override
            public o_2 call() {

                database.e();
                try {
                    // The whole array goes through one k() call inside a single e()/i() pair.
                    insertionAdapter.k(audioBackupSuccess);
                    database.D();
                    return o_2.a;
                } finally {
                    database.i();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(a_2 continuation) {
        return g_2.b(database, true, new Callable() {
            @Override
            public o_2 call() {
                // Has no placeholders, so nothing is bound before G().
                t1.k_2 stmt = deleteAllStatement.b();
                try {
                    database.e();
                    try {
                        stmt.G();
                        database.D();
                        return o_2.a;
                    } finally {
                        database.i();
                    }
                } finally {
                    deleteAllStatement.h(stmt);
                }
            }
        }, continuation);
    }
}
