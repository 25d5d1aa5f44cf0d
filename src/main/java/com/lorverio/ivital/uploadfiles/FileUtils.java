package com.lorverio.ivital.uploadfiles;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Turns a Uri from the document picker into a local path, file and display name.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Local path of the Uri: the path of a file Uri, the primary-storage path of an external
     * storage document, or the "_data" column a content provider gives; null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Document id "primary:Download/a.pdf"; a folder (tree) Uri has no document id.
                try {
                    String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                    if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } catch (IllegalArgumentException e) {
                    // not a document Uri
                }
                return null;
            }
            return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        }
        return null;
    }

    /** The local file of the Uri, or null when it has no local path. */
    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path != null ? new File(path) : null;
    }

    /** The name shown for the Uri (its display name for content, the last path part for files). */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
            if (name != null) {
                return name;
            }
        }
        String path = uri.getPath();
        return path != null ? new File(path).getName() : null;
    }

    /** The folder that holds the file (the file itself when it is a folder); null for null. */
    public static File getPathWithoutFilename(File file) {
        if (file == null) {
            return null;
        }
        return file.isDirectory() ? file : file.getParentFile();
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // the provider has no such column or refuses the query: no value
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
