package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder: hands every call on to
 * android.database.sqlite.SQLiteQueryBuilder.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) { builder.setTables(inTables); }

    public void appendWhere(CharSequence inWhere) { builder.appendWhere(inWhere); }

    public void setDistinct(boolean distinct) { builder.setDistinct(distinct); }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        return builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    @SuppressWarnings("deprecation")
    public String buildQuery(String[] projectionIn, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        return builder.buildQuery(projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    public String buildUnionQuery(String[] subQueries, String sortOrder, String limit) {
        return builder.buildUnionQuery(subQueries, sortOrder, limit);
    }
}
