/*
 * Builds one CREATE [UNIQUE] INDEX statement named table_columns_index. The text is produced only
 * when toSql runs, so setUnique must be called before that.
 */
package com.zenmebex.android.data.migrations;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CreateIndex implements ISchemaChange {
    final String[] columnNames;
    final String tableName;

    boolean unique;

    public CreateIndex(String tableName, String[] columnNames) {
        this.columnNames = columnNames;
        this.tableName = tableName;
    }

    public CreateIndex setUnique(boolean unique) {
        this.unique = unique;
        return this;
    }

    public String toSql() {
        StringBuilder sb = new StringBuilder("CREATE ");
        if (unique) sb.append("UNIQUE ");

        sb.append("INDEX ");

        List<String> columnNamesOnly = new ArrayList<String>();
        // The name uses only the first word of each column entry, while the column list keeps each
        // entry whole. E.g. table t with "a" and "b DESC" gives "CREATE INDEX t_a_b_index ON t(a,
        // b DESC)".
        for (String columnName : columnNames) {
            columnNamesOnly.add(TextUtils.split(columnName, " ")[0]);
        }
        sb.append(tableName + "_" + TextUtils.join("_", columnNamesOnly) + "_index ");
        sb.append("ON ").append(tableName);
        sb.append("(").append(TextUtils.join(", ", this.columnNames)).append(")");
        return sb.toString();
    }

    public String[] upSql(SQLiteDatabase db) {
        return new String[] { toSql() };
    }


    public String[] downSql(SQLiteDatabase db) {
        throw new IllegalStateException("Irreversible Migration");
    }
}
