/*
 * Writes a bitmap as a quality-100 JPEG into a TemporaryFile folder and returns the absolute path,
 * or null on failure. It prefers app-specific external storage and falls back to internal files.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a taken photo in the app's "TemporaryFile" folder until the preview screen saves it to the
 * gallery; the camera screen empties that folder when the preview closes.
 */
public final class PhotoSaver {
    private PhotoSaver() {
    }

    /**
     * Writes bitmap as name.jpg and returns its path, or null when it cannot be written; recycle
     * frees the bitmap afterwards.
     */
    public static String save(Context context, Bitmap bitmap, String name, boolean recycle) {
        File dir = context.getExternalFilesDir("TemporaryFile");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "TemporaryFile");
        }
        // If the folder cannot be made, opening the stream throws an IOException and save returns
        // null.
        dir.mkdirs();
        // Saving under the same name overwrites the earlier file.
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, failure included, so a recycled bitmap must not be used
            // afterwards.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
