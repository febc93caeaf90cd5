/*
 * Loads each promoted app's icon from a file named after its package in the given folder, and
 * downloads it on a new thread when the file is missing. When the icon is cached, the caller gets
 * the bitmap at once. Otherwise the caller gets null now, and later a main-thread callback with
 * the file path and the decoded bitmap.
 */
package promotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The icons of the promoted apps, fetched once from their address into a cache folder.
 */
public class AdImageLoader {

    public interface Callback {
        void onLoaded(String path, Bitmap bitmap);
    }

    /**
     * Returns the cached icon, or null while it is fetched; the callback then gets it on the main thread. An app
     * without an icon address has none.
     */
    public Bitmap loadIcon(String cacheDir, AdItem item, Callback callback) {
        File file = new File(cacheDir, item.getPackageName() + ".png");
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        if (TextUtils.isEmpty(item.getIconUrl())) {
            return null;
        }
        new Thread(() -> {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(item.getIconUrl()).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed download removes the partial file, so the next call fetches the icon
                // again instead of decoding a broken file.
                file.delete();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(file.getPath(), bitmap));
        }).start();
        return null;
    }
}
