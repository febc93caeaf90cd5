/*
 * Evaluated once when the class loads, so callers read the flag instead of checking SDK_INT
 * themselves.
 */
package flags;

import android.os.Build;

/**
 * What the running Android version allows.
 */
public final class FeatureFlags {
    /**
     * MediaRecorder.pause and resume exist from Android 7.0 (API 24).
     */
    public static final boolean RECORDER_PAUSE_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    private FeatureFlags() {
    }
}
