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

/**
 * Static helpers for copying files, joining paths and inserting a bitmap into the shared image
 * collection.
 */
public abstract class FileUtils {

    /**
     * Copies the file at str into directory str2 under its own name and returns the new path, or
     * null if the source is missing, is a directory, or any I/O step fails.
     */
    public static String copyFile(String str, String str2) {
        File file = new File(str);
        if (!file.exists() || file.isDirectory()) {
            new StringBuilder().append("copyFile: file not exist or is directory, ").append(str);
            return null;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        int i;
        try {
            fileInputStream = new FileInputStream(file);
            File file2 = new File(str2);
            // mkdirs returns false when it creates nothing, so the directory may still be missing
            // and opening the output stream then fails into the FileNotFoundException branch.
            if (!file2.exists() && !file2.mkdirs()) {
                file2.mkdirs();
            }
            // An existing file with the same name in the target directory is overwritten.
            String str3 = joinPath(str2, file.getName());
            fileOutputStream = new FileOutputStream(new File(str3));
            // Copies in 100 KB chunks; only the count actually read is written, so a short last
            // chunk adds no extra bytes.
            byte[] bArr = new byte[102400];
            while (true) {
                i = fileInputStream.read(bArr, 0, 102400);
                if (i == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, i);
            }
            try {
                fileInputStream.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The copied path is returned even when closing a stream has thrown.
            return str3;
        } catch (FileNotFoundException e) {
            new StringBuilder().append("copyFile: file not found, ").append(str);
            e.printStackTrace();
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        } catch (IOException e3) {
            new StringBuilder().append("copyFile: ").append(e3.toString());
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                return null;
            } catch (IOException e4) {
                e4.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            // Close both streams before passing any unexpected error on
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Adds a separator only when str lacks a trailing one, so "a/" + "b" and "a" + "b" both give
     * "a/b".
     */
    public static String joinPath(String str, String str2) {
        String separator = File.separator;
        if (str.endsWith(separator)) {
            return str + str2;
        }
        return str + separator + str2;
    }

    /**
     * Inserts bitmap as a JPEG named str; returns false without writing when a file of that name
     * already exists in directory str2, or when the insert or the write fails.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String str, String str2, String str3) {
        File file = new File(str2);
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(file, str);
        // The duplicate check looks at the file path, not at entries already in the media store.
        if (file2.exists()) {
            return false;
        }
        Uri uri = null;
        try {
            ContentValues contentValues = new ContentValues();
            // From API 29 the entry is placed by relative path str3; older versions store the
            // absolute file path instead.
            if (Build.VERSION.SDK_INT >= 29) {
                contentValues.put("relative_path", str3);
            } else {
                contentValues.put("_data", file2.getAbsolutePath());
            }
            contentValues.put("_display_name", str);
            // The file does not exist at this point, so the recorded size is 0.
            contentValues.put("_size", Long.valueOf(file2.length()));
            contentValues.put("mime_type", "image/jpeg");
            contentValues.put("date_added", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // Runs before any pixels are written, so a scan sees an empty entry.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            try {
                OutputStream openOutputStream = context.getContentResolver().openOutputStream(uri);
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, openOutputStream);
                openOutputStream.flush();
                openOutputStream.close();
                return true;
            } catch (IOException e2) {
                e2.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
