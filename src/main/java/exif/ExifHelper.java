/*
 * Works on JPEG bytes in memory. findExif walks the segment headers to find the EXIF segment, read
 * copies that segment into an ExifData with its orientation, and toDegrees turns the orientation
 * into a rotation.
 */
package exif;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the EXIF of a JPEG held in memory.
 */
public final class ExifHelper {
    private ExifHelper() {
    }

    public static ExifData read(byte[] jpeg) {
        int[] range = findExif(jpeg);
        byte[] segment = range == null ? null : Arrays.copyOfRange(jpeg, range[0], range[1]);
        return new ExifData(segment, readOrientation(jpeg));
    }

    /**
     * The clockwise rotation, in degrees, that shows the image upright.
     */
    public static int getRotation(ExifData data) {
        return toDegrees(data.orientation);
    }

    /**
     * The EXIF orientation tag, ORIENTATION_NORMAL when there is none.
     */
    public static int readOrientation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            // Unreadable or malformed data counts as upright instead of failing the caller.
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            // Mirrored orientations give only their rotation and the mirror is dropped;
            // FLIP_HORIZONTAL falls through to 0.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Start and end of the APP1 "Exif" segment among the segments before the image data, or null.
     */
    static int[] findExif(byte[] jpeg) {
        // Starts past the two-byte start marker, which is not checked.
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xFF) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xFF;
            // The big-endian length counts itself but not the marker: FF E1 00 10 at pos 2 ends at
            // 2 + 2 + 16 = 20. Each step moves at least two bytes, so the loop ends.
            int end = pos + 2 + ((jpeg[pos + 2] & 0xFF) << 8 | (jpeg[pos + 3] & 0xFF));
            // After start of scan only image data follows, so no EXIF can come later; a length
            // that overruns the array means a cut or damaged file.
            if (marker == 0xDA || end > jpeg.length) {
                return null;
            }
            if (marker == 0xE1 && end >= pos + 10 && jpeg[pos + 4] == 'E' && jpeg[pos + 5] == 'x'
                    && jpeg[pos + 6] == 'i' && jpeg[pos + 7] == 'f') {
                return new int[]{pos, end};
            }
            pos = end;
        }
        return null;
    }
}
