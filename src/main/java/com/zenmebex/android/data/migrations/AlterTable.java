/*
 * Generates SQL that alters one existing table by adding, removing or renaming columns, adding
 * indexes and finally renaming the table. The builder calls only record requests in the addition
 * and modification maps and in the index list, and upSql turns them into statements. Additions use
 * ALTER TABLE ADD COLUMN directly. Any removal or rename rebuilds the table instead: upSql reads
 * the stored CREATE TABLE text from sqlite_master, renames the table to a temporary name, creates
 * it again with the new column list, copies the rows and drops the temporary table. Existing
 * indexes are then re-created with renamed columns, or left out when they use a removed column.
 */
package com.zenmebex.android.data.migrations;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenmebex.android.util.Strings;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

public class AlterTable implements ISchemaChange {

    /**
     * Captures the text between the first "(" and the next ")", which in a stored CREATE TABLE or
     * CREATE INDEX statement is the column list.
     */
    static final Pattern COLUMNS_PATTERN =
        Pattern.compile("\\((.*?)\\)");
    /**
     * Splits one column definition at its first space into the name and the rest, e.g. "name TEXT
     * NOT NULL" gives "name" and "TEXT NOT NULL".
     */
    static final Pattern COLUMN_PATTERN =
        Pattern.compile("^(\\w+) (.*)$");

    String tableName;
    String renameTableName;
    List<String> indexes;

    ColumnAdditionMap columnAdditions;
    ColumnModificationMap columnModifications;

    public AlterTable(String tableName) {
        this.tableName = tableName;

        columnAdditions = new ColumnAdditionMap();
        columnModifications = new ColumnModificationMap();
        indexes = new ArrayList<String>();
    }

    public AlterTable addColumn(String columnName, ColumnType columnType) {
        return addColumn(columnName, columnType, null);
    }

    public AlterTable addColumn(String columnName, ColumnType columnType, String fillValue) {
        // Adding is refused once a rename or removal is recorded under the same column name.
        if (columnModifications.get(columnName) != null) {
            throw new IllegalStateException("Cannot add column '" + columnName
                + "' due to existing modifications. Use a separate alter table statement.");
        }
        columnAdditions.put(new ColumnAddition(columnName, columnType, fillValue));
        return this;
    }

    /**
     * Removing a column that is only queued for addition just cancels that addition; otherwise a
     * removal is recorded, which forces a rebuild.
     */
    public AlterTable removeColumn(String columnName) {
        if (columnAdditions.remove(columnName) == null) {
            columnModifications.put(new ColumnRemove(columnName));
        }
        return this;
    }

    public AlterTable renameColumn(String oldColumnName, String newColumnName) {
        // Each old column name may carry one modification, so a second rename or a removal of the
        // same name makes the map throw.
        columnModifications.put(new ColumnRename(oldColumnName, newColumnName));
        return this;
    }

    /**
     * Only one table rename is allowed, and upSql emits it last, after every statement that still
     * uses the old name.
     */
    public AlterTable renameTable(String newTableName) {
        if (renameTableName != null) {
            throw new IllegalStateException("Table has already been renamed: '" + renameTableName + "'.");
        }
        renameTableName = newTableName;
        return this;
    }

    public String[] upSql(SQLiteDatabase db) {
        // Indexes queued with addIndex count as an alteration, so an AlterTable that only adds
        // indexes is valid.
        if (columnAdditions.isEmpty() && indexes.isEmpty() && renameTableName == null && columnModifications.isEmpty()) {
            throw new IllegalStateException("No alterations given for table '" + tableName + "'");
        }

        List<String> statements = new ArrayList<String>(columnAdditions.size());
        // Each addition gives an ADD COLUMN and, when a fill value exists, an UPDATE right after
        // it, so existing rows hold the value before any rebuild copies them.
        for (ColumnAddition addition : columnAdditions) {
            statements.add(alter("ADD COLUMN", addition.columnName, addition.columnType.sql));
            String fill = addition.getFillSql();
            if (fill != null) statements.add(fill);
        }
        // The schema is read when upSql runs, before the ADD COLUMN statements above are executed,
        // so added columns are absent from it and are handled separately below.
        if (!columnModifications.isEmpty()) {
            Cursor cursor = db.rawQuery(
                "SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { tableName });
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException(
                    "Could not load the existing schema for table '" + tableName + "'");
            }
            String existingSchema = cursor.getString(0);
            cursor.close();

            Matcher columns = COLUMNS_PATTERN.matcher(existingSchema);
            if (!columns.find()) {
                throw new IllegalStateException(
                    "Could not find the columns in '" + existingSchema + "' using '" + columns.toString());
            }

            String[] columnList = columns.group(1).split(",\\s?");

            List<String> insertColumns = new ArrayList<String>();
            List<String> selectColumns = new ArrayList<String>();
            List<String> newColumnList = new ArrayList<String>();

            for (String column : columnList) {
                Matcher columnMatcher = COLUMN_PATTERN.matcher(column);
                if (!columnMatcher.find()) {
                    throw new IllegalStateException(
                        "Could not understand the column '" + column + "'");
                }
                String columnName = columnMatcher.group(1);
                String columnType = columnMatcher.group(2);
                ColumnModification modification = columnModifications.get(columnName);
                // Columns with no modification are copied under their own name and definition.
                if (modification == null) modification = new ColumnTransfer(columnName);

                // Removed columns go into none of the three lists, so they neither exist in the
                // new table nor get copied.
                if (!ColumnRemove.class.isInstance(modification)) {
                    // A rename inserts into the new name and selects from the old one, e.g.
                    // renaming a to b gives INSERT INTO t(b) SELECT a.
                    insertColumns.add(modification.getInsertColumnName());
                    selectColumns.add(modification.getSelectColumnName());
                    newColumnList.add(modification.toSql(columnType));
                }
            }

            // Existing indexes follow the table to its temporary name and are dropped along with
            // it, so the ones that survive must be re-created from this stored text. An index that
            // uses a removed column is skipped.
            List<String> existingIndexes = collectIndexes(db);
            Set<String> renameSet = columnModifications.getRenamedColumnNames();
            Set<String> removeSet = columnModifications.getRemovedColumnNames();

            for (String index : existingIndexes) {
                // Automatic indexes have no stored text; the new table's constraints re-create them.
                if (index == null) continue;
                Matcher indexColumnsMatcher = COLUMNS_PATTERN.matcher(index);
                if (!indexColumnsMatcher.find()) continue;

                String[] indexColumns = indexColumnsMatcher.group(1).split(",\\s?");
                HashSet<String> indexSet = Sets.newHashSet(indexColumns);

                if (!Sets.intersection(removeSet, indexSet).isEmpty()) continue;
                // For an index on a renamed column, both the column list and the generated name
                // are rewritten. E.g. renaming a to b turns "CREATE INDEX t_a_index ON t(a)" into
                // "CREATE INDEX t_b_index ON t(b)": replaceFirst swaps "(a)" for "(b)", then
                // replaceAll swaps "a_index ON" for "b_index ON".
                if (!Sets.intersection(renameSet, indexSet).isEmpty()) {
                    List<String> resolvedColumns = new ArrayList<String>();
                    for (String column : indexColumns) {
                        ColumnModification modification = columnModifications.get(column);
                        if (modification != null) {
                            resolvedColumns.add(modification.getInsertColumnName());
                        }else {
                            resolvedColumns.add(column);
                        }
                    }
                    String replaceIndex = indexColumnsMatcher.replaceFirst(
                       String.format("(%s)", TextUtils.join(", ", resolvedColumns)))
                    .replaceAll(
                        String.format("%s_index ON", Strings.join("_", indexColumns)),
                        String.format("%s_index ON", TextUtils.join("_", resolvedColumns)));

                    indexes.add(replaceIndex);
                } else {
                    indexes.add(index);
                }
            }

            // The ADD COLUMN statements run before the rename, so the temporary table already
            // holds the added columns and they are copied under the same name.
            for (ColumnAddition addition : columnAdditions) {
                insertColumns.add(addition.columnName);
                selectColumns.add(addition.columnName);
                newColumnList.add(String.format("%s %s", addition.columnName, addition.columnType));
            }

            // Throws when every column would be removed and none added, since a table needs at
            // least one column.
            if (insertColumns.isEmpty()) {
                throw new IllegalStateException(
                    "No columns remaining in table '" + tableName + "'");
            }

            String tmpTableName = "tmp_" + tableName;
            statements.add(alter("RENAME TO", tmpTableName));
            // Reuses the original CREATE TABLE text and swaps only its first parenthesized part
            // for the new column list. The name in that text is still the original table name
            // because it was read before the rename.
            statements.add(
                columns.replaceFirst(
                    String.format("(%s)", TextUtils.join(", ", newColumnList))));
            statements.add(
                "INSERT INTO " + tableName
                + "(" + TextUtils.join(", ", insertColumns) + ")"
                + " SELECT " + TextUtils.join(", ", selectColumns)
                + " FROM " + tmpTableName);
            statements.add("DROP TABLE " + tmpTableName);
        }
        // Index statements come after DROP TABLE, so the same-named old indexes on the temporary
        // table are gone before these are created.
        statements.addAll(indexes);
        if (renameTableName != null) {
            statements.add(alter("RENAME TO", renameTableName));
        }

        return statements.toArray(new String[statements.size()]);
    }

    public String[] downSql(SQLiteDatabase db) {
        throw new IllegalStateException("Irreversible Migration");
    }

    /**
     * Joins the clauses onto "ALTER TABLE <table>" with single spaces, e.g. alter("RENAME TO",
     * "tmp_t") gives "ALTER TABLE t RENAME TO tmp_t".
     */
    String alter(String... clauses) {
        StringBuilder sb = new StringBuilder("ALTER TABLE ").append(tableName);
        for (String clause : clauses) {
            sb.append(" ").append(clause);
        }
        return sb.toString();
    }

    /**
     * Returns the stored sql of every index on the table; automatic indexes from constraints come
     * back as null entries.
     */
    List<String> collectIndexes(SQLiteDatabase db) {
        List<String> created = new ArrayList<String>();
        Cursor cursor = db.rawQuery(
            "SELECT sql FROM sqlite_master WHERE type = 'index' AND tbl_name = ?",
            new String[] { tableName });
        while (cursor.moveToNext()) {
            created.add(cursor.getString(0));
        }
        cursor.close();
        return created;
    }

    public AlterTable addIndex(String... columnNames) {
        indexes.add(new CreateIndex(tableName, columnNames).toSql());
        return this;
    }

    class ColumnAddition {
        final String columnName;
        final ColumnType columnType;
        final String fillValue;

        public ColumnAddition(String columnName, ColumnType columnType, String fillValue) {
            this.columnName = columnName;
            this.columnType = columnType;
            this.fillValue = fillValue;
        }

        public String getFillSql() {
            // E.g. column c with fill value 0 on table t gives UPDATE t SET c = '0'; the value is
            // placed between quotes exactly as given.
            return fillValue == null ? null :
                "UPDATE " + tableName + " SET " + columnName + " = '" + fillValue + "'";
        }
    }

    /**
     * Keyed by column name, so a second addition of the same name throws and removeColumn can
     * cancel a pending one. HashMap order means added columns aren't guaranteed to be emitted in
     * the order addColumn was called.
     */
    class ColumnAdditionMap implements Iterable<ColumnAddition> {
        final HashMap<String, ColumnAddition> additions;

        ColumnAdditionMap() {
            additions = new HashMap<String, ColumnAddition>(2);
        }

        public boolean isEmpty() {
            return additions.isEmpty();
        }

        public Iterator<ColumnAddition> iterator() {
            return additions.values().iterator();
        }

        public void put(ColumnAddition column) {
            if (additions.containsKey(column.columnName)) {
                throw new IllegalStateException(
                    "Existing addition of column '" + column.columnName + "'.");
            }
            additions.put(column.columnName, column);
        }

        public ColumnAddition remove(String columnName) {
            return additions.remove(columnName);
        }

        public int size() {
            return additions.size();
        }
    }

    /**
     * Describes how one existing column is carried into the rebuilt table: the name to insert
     * into, the name to select from, and its new definition built from the old type text.
     */
    abstract class ColumnModification {
        final String columnName;

        ColumnModification(String columnName) {
            this.columnName = columnName;
        }

        public String getInsertColumnName() {
            return columnName;
        }

        public String getSelectColumnName() {
            return columnName;
        }

        abstract String toSql(String columnType);
    }

    /**
     * Keyed by the old column name, which is what upSql matches against the stored table and index
     * column lists.
     */
    class ColumnModificationMap implements Iterable<ColumnModification> {
        final HashMap<String, ColumnModification> modifications;

        ColumnModificationMap() {
            modifications = new HashMap<String, ColumnModification>(2);
        }

        public ColumnModification get(String columnName) {
            return modifications.get(columnName);
        }

        public boolean isEmpty() {
            return modifications.isEmpty();
        }

        public Iterator<ColumnModification> iterator() {
            return modifications.values().iterator();
        }

        public ColumnModification put(ColumnModification column) {
            if (modifications.containsKey(column.columnName)) {
                throw new IllegalStateException("Existing modification of column '" + column.columnName + "'.");
            }
            return modifications.put(column.columnName, column);
        }

        public Set<String> getRenamedColumnNames() {
            Set<String> set = new HashSet<String>();
            for (ColumnModification modification : modifications.values()) {
                if (modification instanceof ColumnRename) {
                    set.add(modification.columnName);
                }
            }
            return set;
        }

        public Set<String> getRemovedColumnNames() {
            Set<String> set = new HashSet<String>();
            for (ColumnModification modification : modifications.values()) {
                if (modification instanceof ColumnRemove) {
                    set.add(modification.columnName);
                }
            }
            return set;
        }
    }

    class ColumnRemove extends ColumnModification {

        public ColumnRemove(String columnName) {
            super(columnName);
        }

        /**
         * upSql filters out removals before it calls toSql, so this empty text is not used there.
         */
        String toSql(String columnType) {
            return "";
        }
    }

    class ColumnRename extends ColumnModification {

        final String newColumnName;

        ColumnRename(String columnName, String newColumnName) {
            super(columnName);
            this.newColumnName = newColumnName;
        }

        public String getInsertColumnName() {
            return newColumnName;
        }

        String toSql(String columnType) {
            return newColumnName + " " + columnType;
        }
    }

    class ColumnTransfer extends ColumnModification {
        ColumnTransfer(String columnName) {
            super(columnName);
        }

        String toSql(String columnType) {
            return columnName + " " + columnType;
        }
    }
}
