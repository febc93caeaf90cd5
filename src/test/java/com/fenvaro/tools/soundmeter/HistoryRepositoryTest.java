/*
 * Exercises HistoryRepository on the Robolectric application's database: insert, list, fetch by
 * id, update, delete, and the title lookup in HistoryUtils. Every test reaches the repository
 * through getInstance, and counts are compared with a size read first, so rows left by earlier
 * tests do not matter.
 */
package com.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvaro.tools.soundmeter.models.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.HistoryUtils;
import database.HistoryRepository;

@RunWith(RobolectricTestRunner.class)
public class HistoryRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved record with fixed values; its id stays 0 until stored, which the toString
     * comparison below relies on.
     */
    private static History history(String title) {
        History history = new History();
        history.setTitle(title);
        history.setStartTime("2026-12-14 10:00:00");
        history.setDuration(12);
        history.setStatus("Quiet");
        history.setMinValue(31.5f);
        history.setAvgValue(45.25f);
        history.setMaxValue(70f);
        history.setStorageVolume("40;45;50;");
        history.setMark("10,45,door,;");
        return history;
    }

    @Test
    public void storesListsFindsUpdatesAndDeletesRecords() {
        HistoryRepository repository = HistoryRepository.getInstance(context);
        int before = repository.getAll().size();
        repository.insert(history("first"));
        repository.insert(history("second"));

        List<History> all = repository.getAll();
        assertEquals(before + 2, all.size());
        // getAll lists the newest insert first, so "second" comes before "first".
        assertEquals("second", all.get(0).getTitle());
        assertEquals("first", all.get(1).getTitle());

        int id = all.get(1).getId();
        History found = repository.getHistory(id);
        // Compares every field at once through toString: the fresh record's "id=0" is replaced by
        // the stored id, so any column that does not round-trip shows up as a string mismatch.
        assertEquals(history("first").toString().replace("id=0", "id=" + id), found.toString());
        // The path was never set, so it must come back null and not as an empty string.
        assertNull(found.getPath());

        found.setRemark("by the road");
        found.setPath("/records/first.amr");
        // updateHistory takes the id apart from the record; both changed columns are read back
        // from a fresh fetch.
        repository.updateHistory(id, found);
        assertEquals("by the road", repository.getHistory(id).getRemark());
        assertEquals("/records/first.amr", repository.getHistory(id).getPath());

        repository.deleteById(id);
        assertNull(repository.getHistory(id));
        assertEquals(before + 1, repository.getAll().size());
    }

    @Test
    public void aMissingIdGivesNull() {
        // An id with no row gives null rather than an exception.
        assertNull(HistoryRepository.getInstance(context).getHistory(42));
    }

    @Test
    public void findsATitleThatIsTaken() {
        HistoryRepository.getInstance(context).insert(history("Street"));
        assertTrue(HistoryUtils.hasHistoryTitle(context, "Street"));
        // The lookup is case-sensitive: "street" does not match the stored "Street".
        assertFalse(HistoryUtils.hasHistoryTitle(context, "street"));
    }
}
