/*
 * Contract for a schema change given as SQL statements that apply or revert it.
 */
package com.zenmebex.android.data.migrations;

import net.sqlcipher.database.SQLiteDatabase;

public interface ISchemaChange {
    String[] upSql(SQLiteDatabase db);
    String[] downSql(SQLiteDatabase db);
}
