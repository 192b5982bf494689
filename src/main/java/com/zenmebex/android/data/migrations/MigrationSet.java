/*
 * Keeps migrations in the order they were added and runs the ones between two versions, in that
 * list order rather than sorted by version. migrate picks the direction by comparing the versions.
 * Equal versions go up over an empty range, so nothing runs.
 */
package com.zenmebex.android.data.migrations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MigrationSet {
    List<IMigration> migrations;

    public MigrationSet() {
        migrations = new ArrayList<IMigration>();
    }

    public void add(IMigration migration) {
        migrations.add(migration);
    }

    public void migrate(SQLiteDatabase db, int fromVersion, int toVersion) {
        if (fromVersion > toVersion) {
            migrateDown(db, fromVersion, toVersion);
        }else {
            migrateUp(db, fromVersion, toVersion);
        }
    }

    void migrateUp(SQLiteDatabase db, int fromVersion, int toVersion) {
        for (IMigration migration : migrations) {
            // Runs versions above fromVersion up to and including toVersion, e.g. from 2 to 4 runs
            // 3 and 4. A failure is rethrown with the migration's number and name.
            if (migration.getVersion() <= fromVersion || migration.getVersion() > toVersion) {
                continue;
            }else {
                try {
                    migration.up(db);
                }catch (Exception ex) {
                    throw new RuntimeException(
                        String.format("Migration #%s \"%s\" failed.",
                        migration.getVersion(),
                        migration.getName()),
                        ex);
                }
            }
        }
    }

    void migrateDown(SQLiteDatabase db, int fromVersion, int toVersion) {
        List<IMigration> reversed = new ArrayList<IMigration>(migrations);
        Collections.reverse(reversed);

        for (IMigration migration : reversed) {
            // Runs in reverse list order over the same range, e.g. from 4 to 2 reverts 4 and then
            // 3. Failures here are not wrapped.
            if (migration.getVersion() > fromVersion || migration.getVersion() <= toVersion) {
                continue;
            }else {
                migration.down(db);
            }
        }
    }
}
