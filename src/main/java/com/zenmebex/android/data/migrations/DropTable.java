/*
 * Emits a single DROP TABLE for the named table; reverting throws, because the dropped columns and
 * rows are not recorded.
 */
package com.zenmebex.android.data.migrations;

import net.sqlcipher.database.SQLiteDatabase;

public class DropTable implements ISchemaChange {
    private String tableName;

    public DropTable(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String[] upSql(SQLiteDatabase db) {
        return new String[]{ "DROP TABLE " + tableName };
    }

    @Override
    public String[] downSql(SQLiteDatabase db) {
        throw new IllegalStateException("Irreversible Migration");
    }
}
