/*
 * Turns an image uri from a gallery or document picker into a filesystem path. A file uri gives
 * its own path. A media-documents uri is first mapped to its row in the MediaStore images table.
 * Any other uri is queried as it is, and both query routes read the _data column through
 * getDataColumn.
 */
package com.raltefen.fifili;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds a file path for an image uri that a gallery or document picker returned.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Only documents from the media provider are remapped; document uris from other providers
        // fall through to the direct query.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // "image:42" -> row 42 of the images table
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
            return getDataColumn(context, contentUri);
        }
        return getDataColumn(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; a null cursor, an empty result or a missing _data
        // column all end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        }
        return null;
    }
}
