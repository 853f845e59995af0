/*
 * Resolves a file or content Uri to a filesystem path by asking the ContentResolver for the media
 * DATA column of the first row.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri into the path of its file.
 */
public class UriUtils {

    /**
     * A file:// Uri gives its path; a media store Uri gives the file path the media store keeps
     * for it, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, including the early return. A null
        // cursor is skipped by the check below.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
