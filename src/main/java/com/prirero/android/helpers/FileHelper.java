/*
 * Static file helpers. They copy an input stream into a named file in the app's cache directory or
 * in a subdirectory of it, look up cached files, delete a directory tree, check that a file is
 * readable, and turn files into FileProvider content URIs to share with the read-grant flag. The
 * cache directory comes from ExternalStorageHelper, and both create methods finish in createFile,
 * which copies the stream in 100 KB chunks.
 */
package com.prirero.android.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.prirero.android.PrireRoApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelper {

    private static int kiloByteLength = 1024; // bytes
    /**
     * 1024 × 100 = 102,400 bytes, the size of the copy buffer createFile allocates for each call.
     */
    public static int readBufferDefaultSize = kiloByteLength * 100; /* 100 Kb */

    private FileHelper() {}

    /**
     * Deletes depth-first: children are removed before their directory, because File.delete only
     * removes an empty directory. A null or missing file returns at once.
     */
    public static void deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFolder(child);
            }
        }
        file.delete();
    }

    /**
     * mkdirs also creates any missing parents. An existing subdirectory is reused, and an
     * IOException is thrown only when creation fails.
     */
    public static File createCacheSubDirFile(InputStream inputStream, String dirName, String fileName) throws IOException {
        File cacheDir = ExternalStorageHelper.getCacheDir(getAppContext());
        File appDir = new File(cacheDir, dirName);
        if (!appDir.exists()) {
            boolean success = appDir.mkdirs();
            if (!success) {
                throw new IOException("Unable to create dir: " + dirName);
            }
        }
        return createFile(inputStream, fileName, appDir);
    }

    private static PrireRoApplication getAppContext() {
        return PrireRoApplication.getInstance();
    }

    public static File createCacheDirFile(InputStream inputStream, String fileName, Context context) throws IOException {
        return createFile(inputStream, fileName, ExternalStorageHelper.getCacheDir(context));
    }

    /**
     * Any existing file with that name is replaced. inputStream is closed once the copy ends or
     * fails, so the caller must not reuse it. A failed copy leaves no file behind.
     */
    public static File createFile(InputStream inputStream, String fileName, File parentDir) throws IOException {
        File file = new File(parentDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        // Try-with-resources on the existing inputStream variable closes both the input stream and
        // the output stream, even when an exception is thrown.
        try (inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[readBufferDefaultSize];
            int len;
            // read returns -1 at the end of the stream, which ends the loop, and len bytes are
            // written each pass.
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            // Removes the partly written file before rethrowing, so a half-copied file never stays
            // in the cache.
            file.delete();
            throw e;
        }
        return file;
    }

    /**
     * Returns null rather than a File when nothing with that name exists in the cache directory.
     */
    public static File getFileCached(String fileName, Context context) {
        File cacheDir = ExternalStorageHelper.getCacheDir(context);

        File file = new File(cacheDir, fileName);

        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    public static Uri getUriFromFile(File file) {
        // The authority string must match a FileProvider registered for the app, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(getAppContext(), "com.prirero.icmga15.fileprovider", file);
    }

    /**
     * Set this flag on the Intent that carries a URI from getUriFromFile so the receiving app may
     * read it.
     */
    public static int getReadPermissionFlags() {
        return Intent.FLAG_GRANT_READ_URI_PERMISSION;
    }

    public static void validate(File file) throws FileNotFoundException {
        if (!isValid(file)) {
            throw new FileNotFoundException("File not found or unable to read from file");
        }
    }

    public static boolean isValid(File file) {
        // False for null, for a missing file and for a file the app cannot read. validate turns
        // false into FileNotFoundException.
        return file != null && file.exists() && file.canRead();
    }

    public static boolean isContentUri(@NonNull Uri contentUri) {
        // Compares case-insensitively with "content". A URI with no scheme, such as a relative
        // path, gives false.
        return contentUri.getScheme() != null && contentUri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT);
    }

}
