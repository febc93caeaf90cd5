/*
 * Builds and manages the app's file paths; folder resolves each named folder and creates it on
 * every call, so callers never have to check that it exists. The other helpers read, rename or
 * delete what those paths point to, and read a record's length through MediaMetadataRetriever.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;

import com.fenvaro.tools.soundmeter.app.MyApplication;

import java.io.File;

/**
 * Where recordings go: the merged records in the app's "Record" folder and the segments of the
 * running recording in its "Segment" folder (external app storage, else internal).
 */
public abstract class RecordFileHelper {

    /**
     * The format chosen in the settings ("amr", "mp3" or "3gpp") with its dot, e.g. ".amr".
     */
    public static String getRecordFormat(SharedPreferences prefs) {
        // Falls back to "amr" when the setting is unset, giving ".amr".
        return "." + prefs.getString("record_format", "amr");
    }

    /**
     * Makes the folders before a new recording starts.
     */
    public static void prepareRecording(Context context, SharedPreferences prefs) {
        folder(context, "Record");
        folder(context, "Segment");
    }

    /**
     * A new file path for each segment, so a resume never overwrites the segment before it.
     */
    public static String createSegmentPath(Context context, String format) {
        return FileUtils.joinPath(folder(context, "Segment"), System.nanoTime() + format);
    }

    /**
     * The record's path: its name plus the format's extension in the record folder. Every caller
     * passes false as the third argument.
     */
    public static String buildOutputPath(Context context, String name, boolean flag, String format) {
        return FileUtils.joinPath(folder(context, "Record"), name + format);
    }

    /**
     * Whether a record of that name, in any format, is already in the record folder.
     */
    public static boolean exists(String name) {
        // Uses the application context, and a folder that listFiles cannot read yields null,
        // counted as no match.
        File[] files = new File(folder(MyApplication.getAppContext(), "Record")).listFiles();
        if (files != null) {
            for (File file : files) {
                // The trailing dot keeps "Rec1" from matching "Rec10.amr".
                if (file.getName().startsWith(name + ".")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The extension without the dot, e.g. "mp3" for "/a/b.mp3"; "" when there is none.
     */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    /**
     * The audio's length in milliseconds, 0 when it cannot be read.
     */
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration gives null, which Long.parseLong rejects; the catch turns that
            // into 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Release sits in finally so every path frees the retriever; its own failure is
                // only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new path for a camera video in the "TemporaryFile" folder, which the camera screen
     * empties once the video's preview closes.
     */
    public static String createVideoPath(Context context) {
        return FileUtils.joinPath(folder(context, "TemporaryFile"), "VID_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Deletes path, and everything in it when it is a folder.
     */
    public static void deleteRecursive(String path) {
        File file = new File(path);
        // A plain file gives a null list, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child.getAbsolutePath());
            }
        }
        // Deleted after its children, as File.delete fails on a folder that still has entries.
        file.delete();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Renames the file at path to newName, keeping its folder and extension: the new path, or ""
     * when the file cannot be renamed.
     */
    public static String renameFile(Context context, String path, String newName) {
        File file = new File(path);
        String extension = getFileExtension(file.getName());
        // For example "/r/a.amr" renamed to "b" becomes "/r/b.amr"; a name without an extension
        // stays without one.
        File target = new File(file.getParentFile(), extension.isEmpty() ? newName : newName + "." + extension);
        return file.renameTo(target) ? target.getAbsolutePath() : "";
    }

    private static String folder(Context context, String name) {
        // getExternalFilesDir gives null when shared storage is unavailable; internal storage
        // takes over then.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        // mkdirs also creates missing parents and does nothing when the folder exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
