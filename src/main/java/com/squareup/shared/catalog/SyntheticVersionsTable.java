/*
 * Keeps a small SQL table that maps each synthetic table's name to its version number, with one
 * shared instance handed out by instance(). create builds the table and then fills it,
 * clearAllAndWriteVersions swaps every stored row for one row per given table, and readAllVersions
 * reads the rows back into a map. All SQL text comes from the Query constants, which fill table
 * and column names into PhraseLite templates.
 */
package com.squareup.shared.catalog;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.synthetictables.SyntheticTable;
import com.squareup.shared.catalog.utils.PhraseLite;
import com.squareup.shared.sql.SQLCursor;
import com.squareup.shared.sql.SQLDatabase;
import com.squareup.shared.sql.SQLStatementBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A table that stores the version of each synthetic table.
 */
@ObjectiveCName("CTGSyntheticVersionsTable")
public class SyntheticVersionsTable {

  private static SyntheticVersionsTable INSTANCE;

  public static final String NAME = "synthetic_table_versions";

  public static final String COLUMN_TABLE_NAME = "table_name";
  public static final String COLUMN_TABLE_VERSION = "table_version";

  /**
   * Creates the instance on the first call; every later call returns that same object.
   */
  public static SyntheticVersionsTable instance() {
    if (INSTANCE == null) {
      INSTANCE = new SyntheticVersionsTable();
    }
    return INSTANCE;
  }

  public void create(SQLDatabase db, Set<SyntheticTable> syntheticTables) {
    db.execSQL(Query.CREATE.getQuery());
    // The table is filled right after creation, so a new table already holds the current versions.
    clearAllAndWriteVersions(db, syntheticTables);
  }

  /**
   * Read all table names and their versions as <tableName, version> pairs.
   */
  public Map<String, Long> readAllVersions(SQLDatabase db) {
    // SELECT * puts the columns in CREATE's order, so column 0 is the table name and column 1 is
    // the version.
    SQLCursor cursor = db.rawQuery(Query.READ_VERSIONS.getQuery(), null);
    try {
      // LinkedHashMap keeps the rows in cursor order; if a name appears twice, the later row's
      // version wins.
      Map<String, Long> tableAndVersions = new LinkedHashMap<>();
      while (cursor.moveToNext()) {
        tableAndVersions.put(cursor.getString(0), cursor.getLong(1));
      }
      return tableAndVersions;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public void clearAllAndWriteVersions(SQLDatabase db, Set<SyntheticTable> syntheticTables) {
    // The delete and all the inserts run in one transaction, which is marked successful only after
    // the last insert has run.
    db.beginTransaction();
    try {
      db.execSQL(Query.DELETE_FROM_TABLE.getQuery());
      for (SyntheticTable syntheticTable : syntheticTables) {
        SQLStatementBuilder.forStatement(db, Query.WRITE_VERSIONS.getQuery())
            .bindString(syntheticTable.tableName())
            .bindLong(syntheticTable.tableVersion())
            .execute();
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Each constant's SQL string is formatted once, when the enum is initialized.
   */
  public enum Query implements HasQuery {
    CREATE(PhraseLite.from("CREATE TABLE {table} "
        + "({table_name} STRING, "
        + "{table_version} INTEGER)")
        .put("table", NAME)
        .put("table_name", COLUMN_TABLE_NAME)
        .put("table_version", COLUMN_TABLE_VERSION)
        .format().toString()),
    DELETE_FROM_TABLE(PhraseLite.from("DELETE FROM {table}")
        .put("table", NAME)
        .format().toString()),
    READ_VERSIONS(PhraseLite.from("SELECT * FROM {table}")
        .put("table", NAME)
        .format().toString()),
    /**
     * The two placeholders are bound in order by clearAllAndWriteVersions: the name first, then
     * the version.
     */
    WRITE_VERSIONS(PhraseLite.from("INSERT OR REPLACE INTO {table} " +
        "({table_name}, {table_version}) VALUES (?, ?)")
        .put("table", NAME)
        .put("table_name", COLUMN_TABLE_NAME)
        .put("table_version", COLUMN_TABLE_VERSION)
        .format().toString()
    );

    private final String query;

    Query(String query) {
      this.query = query;
    }

    @Override
    public String getQuery() {
      return query;
    }
  }
}
