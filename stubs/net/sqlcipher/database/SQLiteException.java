package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (an unchecked exception).
 */
public class SQLiteException extends RuntimeException {
    public SQLiteException(String error) {
        super(error);
    }
}
