/*
 * Collects column definitions and index statements for a new table. upSql emits CREATE TABLE first
 * and then the indexes, which need the table to exist, and downSql drops the table.
 */
package com.zenmebex.android.data.migrations;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CreateTable implements ISchemaChange {

    String tableName;
    List<String> columns;
    List<String> indexes;

    public CreateTable(String tableName) {
        this.tableName = tableName;
        this.columns = new ArrayList<String>();
        this.indexes = new ArrayList<String>();
    }

    public CreateTable addColumn(String columnName, ColumnType columnType) {
        // Stores the column name followed by the type's sql text.
        columns.add(columnName + " " + columnType.sql);
        return this;
    }

    public CreateTable addIndex(String... columnNames) {
        // The index text is fixed at this point, using the table name given to the constructor.
        indexes.add(new CreateIndex(tableName, columnNames).toSql());
        return this;
    }

    public CreateTable addUniqueIndex(String... columnNames) {
        indexes.add(new CreateIndex(tableName, columnNames).setUnique(true).toSql());
        return this;
    }

    public String[] upSql(SQLiteDatabase db) {
        // Throws when no column was added, since CREATE TABLE needs at least one.
        if (columns.isEmpty()) {
            throw new IllegalStateException("No columns given for table '" + tableName + "'");
        }

        List<String> statements = new ArrayList<String>(indexes.size() + 1);
        statements.add("CREATE TABLE " + tableName + " (" + TextUtils.join(", ", columns) + ")");
        statements.addAll(indexes);

        return statements.toArray(new String[statements.size()]);
    }

    public String[] downSql(SQLiteDatabase db) {
        return new String[] { "DROP TABLE " + tableName };
    }
}
