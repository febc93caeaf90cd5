package app.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import backup.BackupExporter;

public abstract class ZipUtils {

    // Rejects entries whose path would leave the target directory
    public static File resolveEntryFile(File file, ZipEntry zipEntry) throws IOException {
        File file2 = new File(file.getPath(), zipEntry.getName());
        // The trailing separator stops a sibling such as "dir2" from matching the prefix "dir".
        if (file2.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
            return file2;
        }
        throw new IOException("fail: " + zipEntry.getName());
    }

    /**
     * Unpacks a .zip into its own parent directory and returns the unpacked folder; returns null
     * for a null, non-file or non-.zip argument.
     */
    public static File extractZip(File file) {
        File file2 = null;
        if (file == null || !file.isFile() || !file.getName().endsWith(".zip")) {
            return null;
        }
        ZipInputStream zipInputStream = null;
        File file3 = null;
        try {
            file3 = file.getParentFile();
            byte[] bArr = new byte[1024];
            zipInputStream = new ZipInputStream(new FileInputStream(file));
            for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                File resolveEntryFile = resolveEntryFile(file3, nextEntry);
                // Directory entries are recognised only by a trailing platform separator.
                if (nextEntry.getName().endsWith(File.separator)) {
                    if (!resolveEntryFile.exists()) {
                        resolveEntryFile.mkdirs();
                    }
                } else {
                    // Parent folders are not created here, so a file entry whose directory entry
                    // comes later makes extraction stop.
                    FileOutputStream fileOutputStream = new FileOutputStream(resolveEntryFile);
                    while (true) {
                        int read = zipInputStream.read(bArr);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                    closeQuietly(fileOutputStream);
                }
            }
            zipInputStream.closeEntry();
        } catch (IOException e) {
            // Extraction stops on read or write errors and no folder is returned
            return null;
        } finally {
            closeQuietly(zipInputStream);
        }
        // Any directory found in the backup folder is preferred, and when several exist the last
        // one listed wins.
        File file4 = new File(BackupExporter.backupDir);
        if (file4.exists()) {
            File[] listFiles = file4.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File file5 : listFiles) {
                    if (file5.isDirectory()) {
                        file2 = file5;
                    }
                }
            }
        }
        if (file2 == null) {
            String name = file.getName();
            // Falls back to the archive name without its extension, e.g. "data.zip" gives "data".
            file2 = new File(file3, name.substring(0, name.lastIndexOf('.')));
        }
        return file2;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes file, or a whole folder tree, to a sibling file with ".zip" appended, and returns
     * that file, or null if writing fails.
     */
    public static File zipFile(File file) {
        File file2 = null;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            file2 = new File(file + ".zip");
            fileOutputStream = new FileOutputStream(file2);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            addToZip(file, file.getName(), zipOutputStream);
        } catch (Throwable th) {
            // On failure the incomplete target file is not returned
            closeQuietly(zipOutputStream);
            closeQuietly(fileOutputStream);
            return null;
        }
        closeQuietly(zipOutputStream);
        closeQuietly(fileOutputStream);
        return file2;
    }

    private static void addToZip(File file, String str, ZipOutputStream zipOutputStream) throws IOException {
        // Hidden files and folders are left out, including all their contents.
        if (file.isHidden()) {
            return;
        }
        // Each folder gets its own entry ending in the separator, so empty folders survive
        // extraction.
        if (file.isDirectory()) {
            String separator = File.separator;
            if (str.endsWith(separator)) {
                zipOutputStream.putNextEntry(new ZipEntry(str));
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(str + separator));
            }
            zipOutputStream.closeEntry();
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    addToZip(file2, str + File.separator + file2.getName(), zipOutputStream);
                }
                return;
            }
            return;
        }
        if (!file.isFile()) {
            // A path that is neither file nor folder is created empty, so it is stored as a
            // zero-length entry.
            file.createNewFile();
        }
        FileInputStream fileInputStream = new FileInputStream(file);
        zipOutputStream.putNextEntry(new ZipEntry(str));
        byte[] bArr = new byte[1024];
        while (true) {
            int read = fileInputStream.read(bArr);
            if (read < 0) {
                fileInputStream.close();
                return;
            }
            zipOutputStream.write(bArr, 0, read);
        }
    }
}
