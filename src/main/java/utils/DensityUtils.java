/*
 * Pure integer rotation formulas giving degrees from 0 to 359, for the JPEG orientation and for
 * the display orientation.
 */
package utils;

/**
 * Rotation math between the device, the display and a camera's sensor. sensorOrientation is the
 * camera's clockwise sensor rotation; facing is 1 for a front camera, which mirrors.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /**
     * The clockwise rotation to record in a JPEG taken with the device at orientation degrees
     * (-1 when unknown, taken as 0).
     */
    public static int getJpegRotation(int orientation, int sensorOrientation, int facing) {
        // Rounds to the nearest quarter turn: 100 gives 90, and 350 gives 0.
        int device = orientation < 0 ? 0 : (orientation + 45) / 90 * 90 % 360;
        // A front camera subtracts because it mirrors: sensor 270 at device 90 gives 180, and a
        // back camera with sensor 90 at device 90 also gives 180.
        return facing == 1 ? (sensorOrientation - device + 360) % 360 : (sensorOrientation + device) % 360;
    }

    /**
     * The clockwise rotation that shows the sensor's image upright on a display rotated by
     * displayRotation degrees.
     */
    public static int getDisplayOrientation(int displayRotation, int sensorOrientation, int facing) {
        if (facing == 1) {
            // Example: a front sensor at 270 on a display rotated 90 gives (360 - 0) % 360 = 0,
            // while a back sensor at 90 on an unrotated display gives 90.
            return (360 - (sensorOrientation + displayRotation) % 360) % 360;
        }
        return (sensorOrientation - displayRotation + 360) % 360;
    }
}
