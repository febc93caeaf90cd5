/*
 * Static holder for the Application; getInstance returns null until appContext is assigned.
 */
package analytics;

import android.app.Application;

/**
 * Holds the running Application for code that has no Context of its own; MyApplication sets it.
 */
public class AnalyticsTracker {
    public static Application appContext;

    public static Application getInstance() {
        return appContext;
    }
}
