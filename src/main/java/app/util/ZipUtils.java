/*
 * Packs a file or folder tree into a zip written beside it, and unpacks such an archive into the
 * archive's own folder. zipFile walks the tree through addToZip, writing each folder entry before
 * that folder's children. extractZip relies on that order to create folders before their files and
 * to take the first folder entry as its result. Every entry passes through resolveEntryFile before
 * anything is written, and closeQuietly closes streams while ignoring close errors.
 */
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
    public static File resolveEntryFile(File targetDir, ZipEntry zipEntry) throws IOException {
        // The entry name is resolved against targetDir, and canonical paths collapse "..", so
        // "../x" under /d/out becomes /d/x and is refused. Appending the separator to the prefix
        // stops a sibling such as /d/outside from passing for /d/out, and an entry naming
        // targetDir itself is also refused.
        File entryFile = new File(targetDir.getPath(), zipEntry.getName());
        if (entryFile.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
            return entryFile;
        }
        throw new IOException("fail: " + zipEntry.getName());
    }

    public static File extractZip(File archive) {
        File unpackedFolder = null;
        // A null archive, a non-file, or a name without the .zip suffix returns null before
        // anything is opened.
        if (archive == null || !archive.isFile() || !archive.getName().endsWith(".zip")) {
            return null;
        }
        ZipInputStream zipInputStream = null;
        File targetDir = null;
        try {
            // Entries are unpacked into the archive's parent folder, so a root entry "backup/"
            // from backup.zip lands next to the archive.
            targetDir = archive.getParentFile();
            byte[] buffer = new byte[1024];
            zipInputStream = new ZipInputStream(new FileInputStream(archive));
            for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                File entryFile = resolveEntryFile(targetDir, nextEntry);
                // Folder entries are recognised by a trailing File.separator, the same suffix
                // addToZip appends.
                if (nextEntry.getName().endsWith(File.separator)) {
                    // The first folder entry is the archive's root folder, which zipFile writes first.
                    if (unpackedFolder == null) {
                        unpackedFolder = entryFile;
                    }
                    if (!entryFile.exists()) {
                        entryFile.mkdirs();
                    }
                } else {
                    // The parent folder must already exist; archives from zipFile provide it
                    // because each folder entry precedes its children.
                    FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                    while (true) {
                        int read = zipInputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    closeQuietly(fileOutputStream);
                }
            }
            zipInputStream.closeEntry();
        } catch (IOException ignored) {
            // Extraction stops on read or write errors and no folder is returned
            return null;
        } finally {
            closeQuietly(zipInputStream);
        }
        // Without a folder entry, a directory found in the backup folder is taken, and when
        // several exist the last one listed wins.
        File backupFolder = new File(BackupExporter.backupDir);
        if (unpackedFolder == null && backupFolder.exists()) {
            File[] listFiles = backupFolder.listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File child : listFiles) {
                    if (child.isDirectory()) {
                        unpackedFolder = child;
                    }
                }
            }
        }
        if (unpackedFolder == null) {
            String name = archive.getName();
            // As a last fallback the archive name loses its extension, so data.zip gives a data
            // folder beside it, whether or not that folder exists.
            unpackedFolder = new File(targetDir, name.substring(0, name.lastIndexOf('.')));
        }
        return unpackedFolder;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes file, or a whole folder tree, to a sibling file with ".zip" appended, and returns
     * that file, or null if writing fails.
     */
    public static File zipFile(File source) {
        File archive = null;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            // The archive path is the source path plus ".zip", so /x/backup becomes /x/backup.zip.
            archive = new File(source + ".zip");
            fileOutputStream = new FileOutputStream(archive);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            // The root entry name is the source's own name, so entries are stored relative to the
            // source's parent.
            addToZip(source, source.getName(), zipOutputStream);
        } catch (Throwable ignored) {
            // On failure the incomplete target file is not returned
            closeQuietly(zipOutputStream);
            closeQuietly(fileOutputStream);
            return null;
        }
        closeQuietly(zipOutputStream);
        closeQuietly(fileOutputStream);
        return archive;
    }

    private static void addToZip(File source, String entryName, ZipOutputStream zipOutputStream) throws IOException {
        // Hidden files and folders are skipped together with everything inside them.
        if (source.isHidden()) {
            return;
        }
        if (source.isDirectory()) {
            String separator = File.separator;
            if (entryName.endsWith(separator)) {
                zipOutputStream.putNextEntry(new ZipEntry(entryName));
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(entryName + separator));
            }
            zipOutputStream.closeEntry();
            File[] listFiles = source.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    // Child names extend the parent's entry name; for example, backup plus a.txt
                    // gives backup/a.txt where the separator is /.
                    addToZip(child, entryName + File.separator + child.getName(), zipOutputStream);
                }
                return;
            }
            return;
        }
        if (!source.isFile()) {
            // A path that is neither a file nor a folder is first created empty, so a missing
            // source is stored as an empty entry when that creation succeeds.
            source.createNewFile();
        }
        FileInputStream fileInputStream = new FileInputStream(source);
        zipOutputStream.putNextEntry(new ZipEntry(entryName));
        byte[] buffer = new byte[1024];
        while (true) {
            int read = fileInputStream.read(buffer);
            // Only the input is closed here; the entry itself is closed by the next putNextEntry
            // or when the zip stream closes.
            if (read < 0) {
                fileInputStream.close();
                return;
            }
            zipOutputStream.write(buffer, 0, read);
        }
    }
}
