/*
 * One timestamp shared by all callers, so taps on different buttons count against each other.
 */
package app.util;

import android.os.SystemClock;

/**
 * Drops a tap that follows the previous one too closely, so a double tap does not run a job twice.
 */
public abstract class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL_MS;
        // Updated even when a tap is dropped: taps at 0, 400 and 800 ms drop both later ones.
        lastClickTime = now;
        return fast;
    }
}
