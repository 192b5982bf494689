/*
 * Assembles one SQL query for a content provider and runs it on a SQLCipher database. It starts
 * from the caller's projection, selection, arguments and sort order, and chained calls add FROM
 * clauses, joins, WHERE fragments, grouping and a limit. Values set through the setters replace
 * the caller's, and the getters fall back to the caller's when none were set. appendFrom or a join
 * method must run before query, unionQuery or buildQuery, which join fromClauses with spaces into
 * the table expression.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class QueryExecution {
  private final Uri uri;
  private int uriMatch;
  private final String[] sourceProjection;
  private final String sourceSelection;
  private final String[] sourceSelectionArgs;
  private String sourceSortOrder;
  private String selection;
  private String[] selectionArgs;
  private String sortOrder;
  private String groupBy;
  private String having;
  private SQLiteQueryBuilder queryBuilder;
  private List<String> projection;
  private boolean hasWhere = false;
  public List<String> fromClauses;
  private String limit;

  public interface ProjectionMapper {
    String each(String name, int position, QueryExecution execution);
  }

  public QueryExecution(Uri uri, int uriMatch, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    this.uri = uri;
    this.uriMatch = uriMatch;
    this.sourceProjection = projection;
    this.sourceSelection = selection;
    this.sourceSelectionArgs = selectionArgs;
    this.sourceSortOrder = sortOrder;

    queryBuilder = new SQLiteQueryBuilder();
    // Arrays.asList wraps the caller's array without copying it. Entries can be replaced but not
    // added or removed, each replacement also lands in sourceProjection and the caller's array,
    // and a null projection throws here.
    this.projection = Arrays.asList(sourceProjection);
  }

  public Uri getUri() {
    return uri;
  }

  public String[] getProjection() {
    return projection.toArray(new String[projection.size()]);
  }

  public String getSelection() {
    return selection == null ? sourceSelection : selection;
  }

  public String[] getSelectionArgs() {
    return selectionArgs == null ? sourceSelectionArgs : selectionArgs;
  }

  public String getSortOrder() {
    return sortOrder == null ? sourceSortOrder : sortOrder;
  }

  public String getGroupBy() {
    return this.groupBy;
  }

  public String getHaving() {
    return this.having;
  }

  /**
   * Fragments are parenthesized and joined with AND: appendWhere("a = 1") then appendWhere("b =
   * 2") gives (a = 1) AND (b = 2). The builder then ANDs this with the selection.
   */
  public QueryExecution appendWhere(String selection) {
    if(hasWhere) {
      queryBuilder.appendWhere(" AND ");
    }
    queryBuilder.appendWhere("(" + selection + ")");
    hasWhere = true;
    return this;
  }

  public Cursor query(SQLiteDatabase db) {
    this.queryBuilder.setTables(TextUtils.join(" ", this.fromClauses));
    this.logQuery();
    return this.queryBuilder.query(db, this.getProjection(), this.getSelection(), this.getSelectionArgs(), this.getGroupBy(), this.getHaving(),  this.getSortOrder(), this.getLimit());
  }

  public String getLimit() {
    return this.limit;
  }

  public void setLimit(String limit) {
    this.limit = limit;
  }

  /**
   * Unions this query with prebuilt query strings; the saved sort order applies to the whole
   * union, and each part receives the selection args in turn.
   */
  public Cursor unionQuery(SQLiteDatabase db, String... unions) {
    String sortOrder = this.getSortOrder();
    // Both sort orders are cleared so the first part is built without ORDER BY. They stay cleared
    // afterwards until setSortOrder is called again.
    sourceSortOrder = null;
    this.sortOrder = null;
    this.queryBuilder.setTables(TextUtils.join(" ", this.fromClauses));
    List<String> queries = new ArrayList<>(unions.length + 1);
    queries.add(buildQuery());
    queries.addAll(Arrays.asList(unions));
    String query = this.queryBuilder.buildUnionQuery(queries.toArray(new String[queries.size()]), sortOrder, null);
    logQuery(query);

    // The selection args are repeated once for each query in the union.
    List<String> mergedSelectionArgs = new ArrayList<>();
    if (this.getSelectionArgs() != null) {
      // Example: two selection args and two unions give three parts and six args, so every union
      // string must use the same placeholders as this query.
      for(int i = 0; i < queries.size(); i++) {
        Collections.addAll(mergedSelectionArgs, this.getSelectionArgs());
      }
    }

    return db.rawQuery(query, mergedSelectionArgs.toArray(new String[mergedSelectionArgs.size()]));
  }

  public String buildQuery() {
    this.queryBuilder.setTables(TextUtils.join(" ", this.fromClauses));
    // The limit is left out, so SQL built here for a union carries no LIMIT.
    return this.queryBuilder.buildQuery(this.getProjection(), this.getSelection(), this.getSelectionArgs(), this.getGroupBy(), this.getHaving(), this.getSortOrder(), null);
  }

  public void logQuery() {
  }

  public void logQuery(String query) {
  }

  public QueryExecution appendFrom(String from) {
    if(fromClauses == null) {
      fromClauses = new ArrayList<>();
    }
    fromClauses.add(from);
    return this;
  }

  /**
   * appendFrom("events", "e") adds events e; followed by a join it reads events e INNER JOIN users
   * u ON u.id = e.user_id.
   */
  public QueryExecution appendFrom(String tableName, String alias) {
    return appendFrom(tableName +" "+ alias);
  }

  public QueryExecution appendJoin(String tableName, String conditions) {
    return appendJoin(tableName, "", conditions);
  }

  public QueryExecution appendJoin(String tableName, String alias, String conditions) {
    return appendFrom("INNER JOIN " + tableName + " " + alias + " ON " + conditions);
  }

  public QueryExecution appendFromLeftOuterJoin(String alias, String subQuery, String conditions) {
    return appendFrom("LEFT OUTER JOIN ("+ subQuery +") "+ alias +" ON " + conditions);
  }

  public QueryExecution appendLeftOuterJoin(String tableName, String conditions) {
    return appendLeftOuterJoin(tableName, "", conditions);
  }

  public QueryExecution appendLeftOuterJoin(String tableName, String alias, String conditions) {
    return appendFrom("LEFT OUTER JOIN " + tableName + " " + alias + " ON " + conditions);
  }

  /**
   * Because the list writes through to sourceProjection, the mapper gets each entry's current
   * value, including earlier aliasing or qualifying, along with its index.
   */
  public QueryExecution mapProjections(ProjectionMapper mapper) {
    for (int i = 0; i < projection.size(); i++) {
      projection.set(i, mapper.each(sourceProjection[i], i, this));
    }

    return this;
  }

  public QueryExecution setGroupBy(String groupBy) {
    this.groupBy = groupBy;
    return  this;
  }

  public QueryExecution setHaving(String having) {
    this.having = having;
    return this;
  }

  public QueryExecution setDistinct(boolean distinct) {
    queryBuilder.setDistinct(distinct);
    return this;
  }

  public boolean isProjecting(String from) {
    return getProjectionIndex(from) >= 0;
  }

  public boolean isProjecting(String... from) {
    for (String fromItem : from) {
      if (isProjecting(fromItem)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only an exact projected alias is replaced: with name projected, aliasProjection("name",
   * "u.full_name") makes it u.full_name AS name; otherwise nothing changes.
   */
  public QueryExecution aliasProjection(String alias, String from) {
    int index = getProjectionIndex(alias);
    if(index >= 0) {
      String aliasedCol = from + " AS " + alias;
      setProjectionAtIndex(aliasedCol, index);
    }

    return this;
  }

  public QueryExecution setProjectionAtIndex(String col, int index) {
    this.projection.set(index, col);
    return this;
  }

  public int getProjectionIndex(String col) {
    return projection.indexOf(col);
  }

  /**
   * Matches exact names only, so id becomes t.id, but an already qualified or aliased entry is
   * left alone.
   */
  public QueryExecution qualifyProjections(String qualifier, String... columns) {
    List<String> columnList = Arrays.asList(columns);

    for (int i = 0; i < projection.size(); i++) {
      String column = projection.get(i);
      if(columnList.contains(column)) {
        projection.set(i, qualifier +"."+ column);
      }
    }

    return this;
  }

  public QueryExecution setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
    return this;
  }

  public int getUriMatch() {
    return uriMatch;
  }

  public boolean isUriMatch(int... uriMatch) {
    for (int match : uriMatch) {
      if(this.uriMatch == match) {
        return true;
      }
    }
    return false;
  }

  /**
   * A plain substring test on the effective selection, so testing id also matches user_id.
   */
  public boolean isSelecting(String test) {
    return getSelection() != null && getSelection().contains(test);
  }
}
