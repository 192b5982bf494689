package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, whose native library cannot load
 * on a desktop JVM. Every call is handed on to android.database.sqlite.SQLiteDatabase. It cannot
 * encrypt: only the empty key (Config.DB_ENCRYPTION and PRODUCTION off) is accepted.
 */
public class SQLiteDatabase {

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The android database this one hands on to (for net.sqlcipher.DatabaseUtils). */
    public android.database.sqlite.SQLiteDatabase unwrap() { return db; }

    static void checkKey(CharSequence key) {
        if (key != null && key.length() > 0) {
            throw new UnsupportedOperationException("Encrypted databases are not available in this stand-in.");
        }
    }

    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        checkKey(password);
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, char[] password, CursorFactory factory) {
        checkKey(new String(password));
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public int getVersion() { return db.getVersion(); }

    public void setVersion(int version) { db.setVersion(version); }

    public void execSQL(String sql) { db.execSQL(sql); }

    public void rawExecSQL(String sql) { db.execSQL(sql); }

    public Cursor rawQuery(String sql, String[] selectionArgs) { return db.rawQuery(sql, selectionArgs); }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) { return db.insert(table, nullColumnHack, values); }

    public long replace(String table, String nullColumnHack, ContentValues values) { return db.replace(table, nullColumnHack, values); }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) { return db.update(table, values, whereClause, whereArgs); }

    public int delete(String table, String whereClause, String[] whereArgs) { return db.delete(table, whereClause, whereArgs); }

    public void beginTransaction() { db.beginTransaction(); }

    public void setTransactionSuccessful() { db.setTransactionSuccessful(); }

    public void endTransaction() { db.endTransaction(); }

    public boolean isOpen() { return db.isOpen(); }

    public void close() { db.close(); }
}
