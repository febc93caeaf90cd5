/*
 * Lists the runtime permission names the app requests: microphone recording, media audio reading,
 * and external storage read and write.
 */
package app.util;

public abstract class Permissions {
    public static final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};

    public static String[] mediaPermissions = {"android.permission.READ_MEDIA_AUDIO"};
    public static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
