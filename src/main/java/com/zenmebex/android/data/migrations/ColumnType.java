package com.zenmebex.android.data.migrations;

/**
 * The SQL type of a column. toString gives the same SQL, as AlterTable formats the constant itself.
 */
public enum ColumnType {
    ID("INTEGER PRIMARY KEY AUTOINCREMENT"),
    INTEGER("INTEGER"),
    TEXT("TEXT"),
    BOOLEAN("BOOLEAN"),
    REAL("REAL");

    final String sql;

    ColumnType(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
