/*
 * Subclasses register schema changes in change() through the helper methods. up and down first
 * call change() and then run every statement of each change in registration order. SQL is produced
 * only when upSql or downSql runs, so objects returned by the helpers can still be configured
 * afterwards, e.g. with setUnique on an index. down walks the changes in the same order as up, not
 * reversed.
 */
package com.zenmebex.android.data.migrations;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class Migration extends RawMigration {
    List<ISchemaChange> changes;

    public Migration(String name, int version) {
        super(name, version);
        changes = new ArrayList<ISchemaChange>();
    }

    public void up(SQLiteDatabase db) {
        change();
        for (ISchemaChange change : changes) {
            for (String sql : change.upSql(db)) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void down(SQLiteDatabase db) {
        change();
        for (ISchemaChange change : changes) {
            for (String sql : change.downSql(db)) {
                db.execSQL(sql);
            }
        }
    }

    protected abstract void change();

    protected CreateTable addTable(String tableName) {
        CreateTable table = new CreateTable(tableName);
        changes.add(table);
        return table;
    }

    /**
     * Gives an entity table an id column of ColumnType.ID and an _id INTEGER column with a unique
     * index, which for table t is named t__id_index.
     */
    protected CreateTable addEntityTable(String tableName) {
        return addTable(tableName)
            .addColumn("id", ColumnType.ID)
            .addColumn("_id", ColumnType.INTEGER)
            .addUniqueIndex("_id");
    }

    protected AlterTable alterTable(String tableName) {
        AlterTable alteration = new AlterTable(tableName);
        changes.add(alteration);
        return alteration;
    }

    protected void dropTable(String tableName) {
        changes.add(new DropTable(tableName));
    }

    protected CreateIndex addIndex(String tableName, String... columnNames) {
        CreateIndex index = new CreateIndex(tableName, columnNames);
        changes.add(index);
        return index;
    }

    protected CreateIndex addUniqueIndex(String tableName, String... columnNames) {
        CreateIndex index = addIndex(tableName, columnNames);
        index.setUnique(true);
        return index;
    }
}
