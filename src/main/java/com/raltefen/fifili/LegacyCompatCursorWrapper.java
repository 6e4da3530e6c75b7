package com.raltefen.fifili;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;

import java.util.Arrays;

/**
 * FileProvider answers only the display name and size columns. Older callers also ask a content
 * uri for its MIME type column; this wrapper adds it ("image/jpeg", the provider shares only
 * photos). There is no file path to give, so a caller that asks for the _data column still finds
 * none and falls back to its own file.
 */
public class LegacyCompatCursorWrapper extends CursorWrapper {

    private final int mimeTypeColumn;

    public LegacyCompatCursorWrapper(Cursor cursor) {
        super(cursor);
        int existing = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        mimeTypeColumn = existing < 0 ? cursor.getColumnCount() : -1;
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + (mimeTypeColumn >= 0 ? 1 : 0);
    }

    @Override
    public int getColumnIndex(String columnName) {
        if (mimeTypeColumn >= 0 && MediaStore.MediaColumns.MIME_TYPE.equalsIgnoreCase(columnName)) {
            return mimeTypeColumn;
        }
        return super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnIndex == mimeTypeColumn ? MediaStore.MediaColumns.MIME_TYPE : super.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        String[] names = super.getColumnNames();
        if (mimeTypeColumn >= 0) {
            names = Arrays.copyOf(names, names.length + 1);
            names[mimeTypeColumn] = MediaStore.MediaColumns.MIME_TYPE;
        }
        return names;
    }

    @Override
    public String getString(int columnIndex) {
        return columnIndex == mimeTypeColumn ? "image/jpeg" : super.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        return columnIndex == mimeTypeColumn ? FIELD_TYPE_STRING : super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return columnIndex != mimeTypeColumn && super.isNull(columnIndex);
    }
}
