/*
 * Resolves content URIs through FileUtils against a test ContentProvider registered under the
 * test.picker authority, plus one external-storage document URI. PickerProvider answers any query
 * with a single row built from the requested columns, so the URI path decides whether a file path
 * exists. The tests check the display name, the local path and its folder, and that the path and
 * folder come back null when the provider gives no _data value.
 */
package com.lorverio.ivital.uploadfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** Test provider: "/withdata/…" rows carry a "_data" path, other rows only a display name. */
    public static class PickerProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row in the requested column order. _display_name is always
         * report.pdf, and _data is filled only for paths under /withdata/; any other requested
         * column stays null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if ("_display_name".equals(projection[i])) row[i] = "report.pdf";
                else if ("_data".equals(projection[i]) && uri.getPath().startsWith("/withdata/"))
                    row[i] = "/sdcard/Download/report.pdf";
            }
            c.addRow(row);
            return c;
        }
        /**
         * getType is fixed to PDF; insert, delete and update do nothing, since these tests only
         * read.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contentUriGivesNamePathAndFolder() {
        Robolectric.setupContentProvider(PickerProvider.class, "test.picker");
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://test.picker/withdata/17");

        assertEquals("report.pdf", FileUtils.getFileName(context, uri));
        assertEquals("/sdcard/Download/report.pdf", FileUtils.getPath(context, uri));
        // getFile turns the URI into a File, and getPathWithoutFilename keeps that file's parent
        // folder.
        assertEquals(new File("/sdcard/Download"), FileUtils.getPathWithoutFilename(FileUtils.getFile(context, uri)));
    }

    @Test
    public void contentUriWithoutLocalFileHasNameButNoPath() {
        Robolectric.setupContentProvider(PickerProvider.class, "test.picker");
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://test.picker/stream/17");

        assertEquals("report.pdf", FileUtils.getFileName(context, uri));
        // Without _data there is no local path, so getPath returns null and the folder taken from
        // getFile is null as well.
        assertNull(FileUtils.getPath(context, uri));
        assertNull(FileUtils.getPathWithoutFilename(FileUtils.getFile(context, uri)));
    }

    @Test
    public void primaryStorageDocumentMapsToExternalStorage() {
        Context context = RuntimeEnvironment.getApplication();
        // The document ID puts the volume name "primary" before the colon and a relative path
        // after it; the expected path is that relative path placed under the external storage
        // directory.
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/a.pdf");

        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.pdf", FileUtils.getPath(context, uri));
    }
}
