/*
 * Static helpers for the camera screen. They turn a Surface rotation constant into degrees, snap a
 * raw orientation reading to a right angle with hysteresis against the last value, and name a
 * photo by the time it was taken.
 */
package camerautil;

import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Orientation and naming helpers of the camera screen.
 */
public final class CameraUtil {
    /**
     * How far, in degrees, the device must turn past the half-way mark before its orientation
     * changes, so that it does not flicker between two values.
     */
    private static final int HYSTERESIS = 5;

    private CameraUtil() {
    }

    /**
     * A Surface.ROTATION_* value in degrees.
     */
    public static int rotationToDegrees(int rotation) {
        // Any value other than the three listed, including ROTATION_0, gives 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The device orientation (0, 90, 180 or 270) for a sensor reading of orientation degrees,
     * given the previous one (-1 for none).
     */
    public static int roundOrientation(int orientation, int previous) {
        if (previous != -1) {
            int distance = Math.abs(orientation - previous);
            // Takes the shorter way round the circle, so readings of 350 and 10 are 20 apart, not
            // 340.
            distance = Math.min(distance, 360 - distance);
            // The previous value holds until the reading is 50 or more degrees away from it. With
            // previous 90, a reading of 139 stays 90, while 140 becomes 180.
            if (distance < 45 + HYSTERESIS) {
                return previous;
            }
        }
        // Rounds to the nearest multiple of 90 and wraps 360 to 0. A reading of 320 gives 365 / 90
        // = 4, then 360, then 0.
        return (orientation + 45) / 90 * 90 % 360;
    }

    /**
     * The name of a photo taken at time, e.g. "IMG_20240305_142501".
     */
    public static String formatFileName(long time) {
        // A new formatter on each call means no SimpleDateFormat is shared, since that class is
        // not thread-safe. The device's default time zone applies.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
