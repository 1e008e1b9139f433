/*
 * Tests FileHelper's cache-file helpers with a set-up activity as the Context. It covers writing
 * streams into the cache dir or a named subdirectory, lookup, validation and recursive delete,
 * cleanup when the source stream fails, and FileProvider content URIs. The same calls write to the
 * internal cache by default and to the external cache once external storage is marked mounted,
 * which only the last test does.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prirero.android.PrireRoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    private Context context;

    @Before
    public void startApp() {
        // The activity is the Context passed to calls that take one. createCacheSubDirFile takes
        // none and still writes under this context's cache dir.
        context = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    /**
     * Wraps text as UTF-8 bytes so each call gets a fresh stream, and read() decodes with the same
     * charset.
     */
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cacheFiles() throws Exception {
        File first = FileHelper.createCacheSubDirFile(stream("first"), "docs", "a.txt");
        // A second write with the same subdirectory and name replaces the file: the path is the
        // same and the contents are new.
        File second = FileHelper.createCacheSubDirFile(stream("second"), "docs", "a.txt");
        // Subdirectory files land at cacheDir/docs/a.txt in the internal cache.
        assertEquals(new File(new File(context.getCacheDir(), "docs"), "a.txt"), second);
        assertEquals(first, second);
        assertEquals("second", read(second));

        File cached = FileHelper.createCacheDirFile(stream("top"), "b.txt", context);
        assertEquals(cached, FileHelper.getFileCached("b.txt", context));
        assertEquals("top", read(cached));
        // getFileCached returns null for an absent name instead of throwing.
        assertNull(FileHelper.getFileCached("missing.txt", context));
        // validate returns quietly for an existing file and throws FileNotFoundException once the
        // file is gone, as checked below.
        FileHelper.validate(cached);

        // deleteFolder removes the directory together with the file inside it, after which isValid
        // is false.
        FileHelper.deleteFolder(second.getParentFile());
        assertFalse(second.getParentFile().exists());
        assertFalse(FileHelper.isValid(second));
        assertThrows(FileNotFoundException.class, () -> FileHelper.validate(second));
    }

    @Test
    public void failedCopyClosesTheSourceAndLeavesNoFile() throws Exception {
        boolean[] closed = {false};
        // Yields four bytes and then fails, so the copy breaks after some data has been read.
        InputStream failing = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 4) {
                    return 'x';
                }
                throw new IOException("source failed");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The IOException reaches the caller and the source is still closed. getFileCached then
        // finds no e.txt, so no partial file is left behind.
        assertThrows(IOException.class, () -> FileHelper.createCacheDirFile(failing, "e.txt", context));
        assertTrue(closed[0]);
        assertNull(FileHelper.getFileCached("e.txt", context));
    }

    /**
     * FileProvider keeps its roots per authority for the process, so both cache dirs are tried in
     * one test.
     */
    @Test
    public void cachedFilesAreSharedByContentUri() throws Exception {
        File file = FileHelper.createCacheDirFile(stream("shared"), "c.txt", context);
        Uri uri = FileHelper.getUriFromFile(file);
        // The authority is the application id plus ".fileprovider", and the internal cache maps to
        // the "cache" path segment.
        assertEquals("content://com.prirero.icmga15.fileprovider/cache/c.txt", uri.toString());
        assertTrue(FileHelper.isContentUri(uri));
        // A bare relative Uri has no content scheme, so it is not a content URI.
        assertFalse(FileHelper.isContentUri(Uri.parse("c.txt")));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, FileHelper.getReadPermissionFlags());

        // Marking external storage mounted moves createCacheDirFile's output from the internal
        // cache dir to the external one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = FileHelper.createCacheDirFile(stream("external"), "d.txt", context);
        assertEquals(new File(context.getExternalCacheDir(), "d.txt"), external);
        // The external cache root maps to the "external_cache" segment under the same authority.
        assertEquals("content://com.prirero.icmga15.fileprovider/external_cache/d.txt",
                FileHelper.getUriFromFile(external).toString());
    }
}
