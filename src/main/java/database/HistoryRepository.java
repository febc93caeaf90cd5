/*
 * An SQLiteOpenHelper over sound_meter.db that stores History objects in one table and hands them
 * back. getInstance keeps one helper for the whole process. toValues turns a History into column
 * values for insert and update, and query turns each cursor row back into a History. Every read is
 * ordered by id, highest first.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvaro.tools.soundmeter.models.History;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved measurements, one row each in the table history.
 */
public class HistoryRepository extends SQLiteOpenHelper {
    private static final String TABLE = "history";
    private static HistoryRepository instance;

    private HistoryRepository(Context context) {
        super(context, "sound_meter.db", null, 1);
    }

    public static synchronized HistoryRepository getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide helper from holding on to whichever
            // activity called first.
            instance = new HistoryRepository(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only rise and are never reused after a delete, so id order is the
        // order of insertion. These column names must match the strings used in query and
        // toValues.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, start_time TEXT,"
                + " duration INTEGER, status TEXT, min_value REAL, avg_value REAL, max_value REAL, path TEXT,"
                + " storage_volume TEXT, mark TEXT, remark TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a new row; the store gives it the next id. */
    public void insert(History history) {
        // The id that insert returns is dropped, so history.getId() still holds its old value
        // afterwards.
        getWritableDatabase().insert(TABLE, null, toValues(history));
    }

    /** Every record, newest first. */
    public List<History> getAll() {
        return query(null, null);
    }

    /** The record with this id, or null. */
    public History getHistory(int id) {
        List<History> histories = query("id = ?", new String[]{String.valueOf(id)});
        // id is the primary key, so the list holds at most one row.
        return histories.isEmpty() ? null : histories.get(0);
    }

    public void updateHistory(int id, History history) {
        // The row is picked by the id argument, not by history.getId(). All eleven columns are
        // overwritten, and a null field writes NULL.
        getWritableDatabase().update(TABLE, toValues(history), "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteById(int id) {
        // An id with no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    private List<History> query(String selection, String[] args) {
        List<History> histories = new ArrayList<>();
        // The try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                History history = new History();
                history.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                history.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                history.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                history.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                history.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                history.setMinValue(cursor.getFloat(cursor.getColumnIndexOrThrow("min_value")));
                history.setAvgValue(cursor.getFloat(cursor.getColumnIndexOrThrow("avg_value")));
                history.setMaxValue(cursor.getFloat(cursor.getColumnIndexOrThrow("max_value")));
                history.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                history.setStorageVolume(cursor.getString(cursor.getColumnIndexOrThrow("storage_volume")));
                history.setMark(cursor.getString(cursor.getColumnIndexOrThrow("mark")));
                history.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
                histories.add(history);
            }
        }
        return histories;
    }

    private static ContentValues toValues(History history) {
        ContentValues values = new ContentValues();
        // id is left out, so an insert gets a fresh key and an update never changes a row's key.
        values.put("title", history.getTitle());
        values.put("start_time", history.getStartTime());
        values.put("duration", history.getDuration());
        values.put("status", history.getStatus());
        values.put("min_value", history.getMinValue());
        values.put("avg_value", history.getAvgValue());
        values.put("max_value", history.getMaxValue());
        values.put("path", history.getPath());
        values.put("storage_volume", history.getStorageVolume());
        values.put("mark", history.getMark());
        values.put("remark", history.getRemark());
        return values;
    }
}
