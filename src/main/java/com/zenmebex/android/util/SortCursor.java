package com.zenmebex.android.util;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One cursor over several that are each sorted by the same column. Rows come in that column's
 * order (numbers by value, nulls first); equal values keep the order of the cursors given. Columns
 * are the union of the cursors' columns and are looked up by name in the cursor the current row
 * comes from, so a column that cursor lacks reads as null.
 */
public class SortCursor extends AbstractCursor {
    private final Cursor[] cursors;
    private final String[] columnNames;
    /** For each cursor, the index of each merged column in it, or -1. */
    private final int[][] columnIndexes;
    /** The merged rows as {cursor, row}. */
    private final List<int[]> rows = new ArrayList<>();
    private Cursor cursor;
    private int[] indexes;

    public SortCursor(Cursor[] cursors, String sortColumn) {
        this.cursors = cursors;
        Set<String> names = new LinkedHashSet<>();
        for (Cursor c : cursors) names.addAll(Arrays.asList(c.getColumnNames()));
        columnNames = names.toArray(new String[names.size()]);
        columnIndexes = new int[cursors.length][columnNames.length];
        final List<Object> keys = new ArrayList<>();
        for (int i = 0; i < cursors.length; i++) {
            Cursor c = cursors[i];
            for (int j = 0; j < columnNames.length; j++) columnIndexes[i][j] = c.getColumnIndex(columnNames[j]);
            int sortIndex = c.getColumnIndex(sortColumn);
            for (c.moveToPosition(-1); c.moveToNext(); ) {
                rows.add(new int[] { i, c.getPosition(), keys.size() });
                keys.add(key(c, sortIndex));
            }
        }
        Collections.sort(rows, new Comparator<int[]>() {
            @Override public int compare(int[] a, int[] b) {
                return compareKeys(keys.get(a[2]), keys.get(b[2]));
            }
        });
    }

    private static Object key(Cursor c, int index) {
        if (index < 0 || c.isNull(index)) return null;
        int type = c.getType(index);
        if (type == FIELD_TYPE_INTEGER || type == FIELD_TYPE_FLOAT) return c.getDouble(index);
        return c.getString(index);
    }

    private static int compareKeys(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Double && b instanceof Double) return ((Double) a).compareTo((Double) b);
        return a.toString().compareTo(b.toString());
    }

    @Override public boolean onMove(int oldPosition, int newPosition) {
        int[] row = rows.get(newPosition);
        cursor = cursors[row[0]];
        indexes = columnIndexes[row[0]];
        return cursor.moveToPosition(row[1]);
    }

    @Override public int getCount() { return rows.size(); }

    @Override public String[] getColumnNames() { return columnNames; }

    @Override public String getString(int column) { return isNull(column) ? null : cursor.getString(indexes[column]); }

    @Override public short getShort(int column) { return isNull(column) ? 0 : cursor.getShort(indexes[column]); }

    @Override public int getInt(int column) { return isNull(column) ? 0 : cursor.getInt(indexes[column]); }

    @Override public long getLong(int column) { return isNull(column) ? 0 : cursor.getLong(indexes[column]); }

    @Override public float getFloat(int column) { return isNull(column) ? 0 : cursor.getFloat(indexes[column]); }

    @Override public double getDouble(int column) { return isNull(column) ? 0 : cursor.getDouble(indexes[column]); }

    @Override public int getType(int column) { return isNull(column) ? FIELD_TYPE_NULL : cursor.getType(indexes[column]); }

    @Override public boolean isNull(int column) { return indexes[column] < 0 || cursor.isNull(indexes[column]); }

    @Override public void close() {
        super.close();
        for (Cursor c : cursors) c.close();
    }
}
