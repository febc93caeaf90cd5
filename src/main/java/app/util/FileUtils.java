/*
 * Provides file helpers: copying one file into a folder, building a child path, and inserting a
 * bitmap into the shared image collection as a JPEG. copyFile uses joinPath to form its target and
 * reports every failure by returning null. saveBitmapToGallery first checks a local folder, then
 * creates a MediaStore entry and writes the compressed image through the URI the resolver returns.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileUtils {

    /**
     * Copies the file at sourcePath into directory targetDir under its own name and returns the new path, or
     * null if the source is missing, is a directory, or any I/O step fails.
     */
    public static String copyFile(String sourcePath, String targetDir) {
        File file = new File(sourcePath);
        // A missing source or a directory ends the copy before any stream is opened or any folder
        // is created.
        if (!file.exists() || file.isDirectory()) {
            new StringBuilder().append("copyFile: file not exist or is directory, ").append(sourcePath);
            return null;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        int count;
        try {
            fileInputStream = new FileInputStream(file);
            File targetFolder = new File(targetDir);
            // The target folder and any missing parents are created before the output file is
            // opened.
            if (!targetFolder.exists() && !targetFolder.mkdirs()) {
                targetFolder.mkdirs();
            }
            String targetPath = joinPath(targetDir, file.getName());
            // An existing file with the same name in targetDir is truncated and overwritten.
            fileOutputStream = new FileOutputStream(new File(targetPath));
            byte[] buffer = new byte[102400];
            while (true) {
                // Copies in 100 KB chunks until read returns -1 at end of file; each write uses
                // count, so a short final chunk is not padded.
                count = fileInputStream.read(buffer, 0, 102400);
                if (count == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, count);
            }
            // A failure while closing is only printed; the copy still reports targetPath as its
            // result.
            try {
                fileInputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return targetPath;
        } catch (FileNotFoundException e) {
            new StringBuilder().append("copyFile: file not found, ").append(sourcePath);
            e.printStackTrace();
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                return null;
            } catch (IOException closeError) {
                closeError.printStackTrace();
                return null;
            }
        } catch (IOException e) {
            new StringBuilder().append("copyFile: ").append(e.toString());
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                return null;
            } catch (IOException closeError) {
                closeError.printStackTrace();
                return null;
            }
        } catch (Throwable throwable) {
            // Close both streams before passing any unexpected error on
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw throwable;
        }
    }

    /**
     * Adds a separator only when dir lacks a trailing one, so "a/" + "b" and "a" + "b" both give
     * "a/b".
     */
    public static String joinPath(String dir, String name) {
        String separator = File.separator;
        if (dir.endsWith(separator)) {
            return dir + name;
        }
        return dir + separator + name;
    }

    /**
     * Inserts bitmap as a JPEG named fileName; returns false without writing when a file of that name
     * already exists in directory dirPath, or when the insert or the write fails.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String fileName, String dirPath, String relativePath) {
        File dir = new File(dirPath);
        // Only the last path segment is created; the existence check below looks at dirPath alone.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File target = new File(dir, fileName);
        if (target.exists()) {
            return false;
        }
        Uri uri = null;
        try {
            ContentValues contentValues = new ContentValues();
            // From API 29 the entry is placed by relative path relativePath; older versions store the
            // absolute file path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put("relative_path", relativePath);
            } else {
                contentValues.put("_data", target.getAbsolutePath());
            }
            contentValues.put("_display_name", fileName);
            // target does not exist at this point, so File.length reports 0 and the size column
            // starts at 0.
            contentValues.put("_size", Long.valueOf(target.length()));
            contentValues.put("mime_type", "image/jpeg");
            contentValues.put("date_added", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            // The insert creates the row and yields its content URI; an exception here is printed
            // and leaves uri null, which skips the write.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // A scan request for the new URI is broadcast right after the insert, before the image
            // bytes are written.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                // Quality 100 is the highest JPEG setting; flush and close happen before true is
                // returned, so the written bytes reach the resolver first.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
