package app.util;

import android.content.Context;

import com.fenvaro.tools.soundmeter.models.History;


import database.HistoryRepository;

public abstract class HistoryUtils {
    /**
     * Returns true when any stored History has exactly the given title; the comparison is
     * case-sensitive.
     */
    public static boolean hasHistoryTitle(Context context, String title) {
        // Loads every record for each call, so the cost grows with the history size.
        for (History history : HistoryRepository.getInstance(context).getAll()) {
            if (history.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }
}
