package com.zenmebex.android.data.migrations;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A numbered step whose up runs its own SQL. It cannot be undone unless a subclass overrides down.
 */
public abstract class RawMigration implements IMigration {
    private final String name;
    private final int version;

    public RawMigration(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public abstract void up(SQLiteDatabase db);

    public void down(SQLiteDatabase db) {
        throw new IllegalStateException("Irreversible Migration");
    }
}
