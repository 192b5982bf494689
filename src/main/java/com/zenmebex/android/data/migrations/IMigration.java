/*
 * Contract for one numbered, named migration that can apply or revert itself on a database.
 */
package com.zenmebex.android.data.migrations;

import net.sqlcipher.database.SQLiteDatabase;

public interface IMigration {
    int getVersion();
    String getName();

    void up(SQLiteDatabase db);
    void down(SQLiteDatabase db);
}
