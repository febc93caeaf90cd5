/*
 * Carries one copied APP1 segment, or null, and an orientation; writeExif splices the segment in
 * right after the start marker.
 */
package exif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The EXIF block (APP1 segment) of a JPEG and the orientation it records.
 */
public class ExifData {
    final byte[] segment;
    final int orientation;

    ExifData(byte[] segment, int orientation) {
        this.segment = segment;
        this.orientation = orientation;
    }

    /**
     * Writes jpeg with this EXIF block in place of its own.
     */
    public void writeExif(byte[] jpeg, OutputStream out) throws IOException {
        int[] own = ExifHelper.findExif(jpeg);
        out.write(jpeg, 0, 2);
        if (segment != null) {
            out.write(segment);
        }
        if (own == null) {
            out.write(jpeg, 2, jpeg.length - 2);
        } else {
            // Example: with an APP0 at 2..20 and the JPEG's own EXIF at 20..150, the output is
            // bytes 0..2, this segment, 2..20, then 150 to the end. A null segment drops the EXIF.
            out.write(jpeg, 2, own[0] - 2);
            out.write(jpeg, own[1], jpeg.length - own[1]);
        }
    }
}
