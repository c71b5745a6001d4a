/*
 * Maps the database_trigger_database_versions table, which holds one version number per table
 * name, to SQL text and Java objects. Factory holds a Creator supplied by the caller. Its
 * readVersions builds a SELECT * over the table, and readVersionsMapper returns a Mapper that
 * turns each cursor row into a T through that Creator. WriteVersions and DeleteFromTable are
 * statements compiled against a given database: the first writes one name/version pair and the
 * second empties the table. Mapper reads columns by position, so it depends on the (table_name_,
 * version) column order set by CREATE_TABLE.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;

import shadow.com.squareup.shared.serum.shaded.sqldelight.RowMapper;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightQuery;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightStatement;
import shadow.com.squareup.shared.serum.shaded.sqldelight.internal.TableSet;

/**
 * One row in the database_trigger_database_versions table. Used to know what the last seen version
 * was for a given table
 */
public interface DatabaseTriggerTableVersionModel {
  @Deprecated
  String TABLE_NAME = "database_trigger_database_versions";
  @Deprecated
  String TABLE_NAME_ = "table_name_";
  @Deprecated
  String VERSION = "version";

  /**
   * table_name_ is the primary key, so the table holds at most one row per name. Both columns are
   * NOT NULL, which lets Mapper read them without null checks.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE " + TABLE_NAME + " (\n"
      + "  " + TABLE_NAME_ + " TEXT NOT NULL PRIMARY KEY, -- can't call it table_name thanks to sqldelight :(\n"
      + "  " + VERSION + " INTEGER NOT NULL\n"
      + ")";

  @NonNull
  String table_name_();

  long version();

  interface Creator<T extends DatabaseTriggerTableVersionModel> {
    T create(@NonNull String table_name_, long version);
  }

  final class Mapper<T extends DatabaseTriggerTableVersionModel> implements RowMapper<T> {
    @SuppressWarnings("NullableProblems")
    private final Factory<T> databaseTriggerTableVersionModelFactory;

    public Mapper(@NonNull Factory<T> databaseTriggerTableVersionModelFactory) {
      this.databaseTriggerTableVersionModelFactory = databaseTriggerTableVersionModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return databaseTriggerTableVersionModelFactory.creator.create(
          cursor.getString(0),
          cursor.getLong(1)
      );
    }
  }

  final class Factory<T extends DatabaseTriggerTableVersionModel> {
    public final Creator<T> creator;

    public Factory(@NonNull Creator<T> creator) {
      this.creator = creator;
    }

    @NonNull
    public SqlDelightQuery readVersions() {
      String sql = ""
          + "SELECT *\n"
          + "FROM " + TABLE_NAME;
      return new SqlDelightQuery(sql,
          new TableSet(TABLE_NAME)
      );
    }

    @NonNull
    public Mapper<T> readVersionsMapper() {
      return new Mapper<T>(this);
    }
  }

  final class WriteVersions extends SqlDelightStatement {
    public WriteVersions(@NonNull SupportSQLiteDatabase database) {
      // INSERT OR REPLACE makes this an upsert on the table_name_ key: writing ("items", 3) and
      // then ("items", 5) leaves a single row with version 5.
      super(TABLE_NAME, database.compileStatement(""
          + "INSERT OR REPLACE INTO\n"
          + "  " + TABLE_NAME + " (" + TABLE_NAME_ + ", " + VERSION + ")\n"
          + "VALUES (?, ?)"));
    }

    /**
     * Placeholders are 1-based: index 1 is table_name_ and index 2 is version, in the order of the
     * column list in the SQL.
     */
    public void bind(@NonNull String table_name_, long version) {
      bindString(1, table_name_);
      bindLong(2, version);
    }
  }

  final class DeleteFromTable extends SqlDelightStatement {
    public DeleteFromTable(@NonNull SupportSQLiteDatabase database) {
      // There is no WHERE clause, so executing this removes every row in the table.
      super(TABLE_NAME, database.compileStatement(""
          + "DELETE FROM " + TABLE_NAME));
    }
  }
}
