/*
 * Defines the objects table, keyed by the pair of integer type and text id with one non-null blob
 * per row, along with the SQL used on it. Factory holds a Creator, builds SqlDelightQuery objects
 * that bind their own arguments in bindTo, and hands out RowMapper instances whose column indexes
 * match each query's SELECT list. Mapper, SelectAllObjectsMapper and
 * SelectIdsAndObjectsByIdsMapper turn one cursor row into a caller-chosen type through a creator.
 * Writes go through InsertOrReplace and DeleteObject, which are compiled against a given database
 * and whose bind methods fill their placeholders.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteProgram;

import shadow.com.squareup.shared.serum.shaded.sqldelight.RowMapper;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightQuery;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightStatement;
import shadow.com.squareup.shared.serum.shaded.sqldelight.internal.QuestionMarks;
import shadow.com.squareup.shared.serum.shaded.sqldelight.internal.TableSet;

/**
 * A persistable Serum object. Nested classes are a creator for constructing the object from a
 * cursor, a factory for generating appropriate {@link RowMapper}s for reading this object
 * from a cursor, and statements/queries for working with the class.
 *
 * <p>The object itself is an abstract interface for a table's row. Each row has a type, an id
 * and a byte blob.
 */
public interface SerumObjectModel {
  /**
   * These constant names match the table and column names written into the SQL strings of this
   * interface; TABLE_NAME is still passed to the superclass constructor by InsertOrReplace and
   * DeleteObject.
   */
  @Deprecated
  String TABLE_NAME = "objects";

  @Deprecated
  String OBJECT_TYPE = "object_type";

  @Deprecated
  String OBJECT_ID = "object_id";

  @Deprecated
  String OBJECT_BLOB = "object_blob";

  /**
   * The composite key lets one id repeat across types but only once within a type, so INSERT OR
   * REPLACE below overwrites an existing (type, id) row rather than adding another; every column
   * is NOT NULL, so a null blob cannot be stored.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE objects (\n"
      + "  object_type INTEGER NOT NULL,\n"
      + "  object_id TEXT NOT NULL,\n"
      + "  object_blob BLOB NOT NULL,\n"
      + "  PRIMARY KEY (object_type, object_id)\n"
      + ")";

  // The Serum object type ID.
  long object_type();

  // The Serum object unique ID within the object type.
  @NonNull String object_id();

  // The Serum object blob.
  @NonNull byte[] object_blob();

  /**
   * Argument order matches the column order Mapper reads: type, id, blob.
   */
  interface Creator<T extends SerumObjectModel> {
    T create(
        long object_type,
        @NonNull String object_id,
        @NonNull byte[] object_blob
    );
  }

  /**
   * Reads columns by position rather than by name, so the cursor must list object_type, object_id
   * and object_blob as columns 0, 1 and 2, as a SELECT * on this table does.
   */
  final class Mapper<T extends SerumObjectModel> implements RowMapper<T> {
    private final Factory<T> serumObjectModelFactory;

    public Mapper(@NonNull Factory<T> serumObjectModelFactory) {
      this.serumObjectModelFactory = serumObjectModelFactory;
    }

    @Override public T map(@NonNull Cursor cursor) {
      return serumObjectModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          cursor.getBlob(2)
      );
    }
  }

  /**
   * Only Mapper uses the creator; the query builders ignore it and return a fresh query object on
   * each call, so one Factory can serve any number of queries.
   */
  final class Factory<T extends SerumObjectModel> {
    public final Creator<T> creator;

    public Factory(@NonNull Creator<T> creator) {
      this.creator = creator;
    }

    @NonNull public SqlDelightQuery countObjectsByType(long object_type) {
      return new CountObjectsByTypeQuery(object_type);
    }

    @NonNull public SqlDelightQuery selectAllObjects() {
      return new SqlDelightQuery("SELECT object_type, object_blob\nFROM objects", new TableSet("objects"));
    }

    @NonNull public SqlDelightQuery countAllObjects() {
      return new SqlDelightQuery("SELECT count(*)\nFROM objects", new TableSet("objects"));
    }

    @NonNull public SqlDelightQuery selectObjectsByType(long object_type) {
      return new SelectObjectsByTypeQuery(object_type);
    }

    @NonNull public SqlDelightQuery selectObjectById(long object_type, @NonNull String object_id) {
      return new SelectObjectByIdQuery(object_type, object_id);
    }

    @NonNull public SqlDelightQuery selectIdsAndObjectsByIds(long object_type, @NonNull String[] object_id) {
      return new SelectIdsAndObjectsByIdsQuery(object_type, object_id);
    }

    /**
     * The count query returns a single row, so column 0 holds the count; countAllObjectsMapper
     * reads the same shape.
     */
    public RowMapper<Long> countObjectsByTypeMapper() {
      return new RowMapper<Long>() {
        @Override public Long map(Cursor cursor) {
          return cursor.getLong(0);
        }
      };
    }

    /**
     * Pairs with selectAllObjects, whose SELECT list is type and then blob.
     */
    @NonNull
    public <R extends SelectAllObjectsModel> SelectAllObjectsMapper<R> selectAllObjectsMapper(SelectAllObjectsCreator<R> creator) {
      return new SelectAllObjectsMapper<>(creator);
    }

    public RowMapper<Long> countAllObjectsMapper() {
      return new RowMapper<Long>() {
        @Override public Long map(Cursor cursor) {
          return cursor.getLong(0);
        }
      };
    }

    /**
     * Both blob queries select only object_blob, so the blob is column 0; selectObjectById yields
     * zero or one row because of the primary key.
     */
    public RowMapper<byte[]> selectObjectsByTypeMapper() {
      return new RowMapper<byte[]>() {
        @Override public byte[] map(Cursor cursor) {
          return cursor.getBlob(0);
        }
      };
    }

    public RowMapper<byte[]> selectObjectByIdMapper() {
      return new RowMapper<byte[]>() {
        @Override public byte[] map(Cursor cursor) {
          return cursor.getBlob(0);
        }
      };
    }

    @NonNull
    public <R extends SelectIdsAndObjectsByIdsModel> SelectIdsAndObjectsByIdsMapper<R> selectIdsAndObjectsByIdsMapper(SelectIdsAndObjectsByIdsCreator<R> creator) {
      return new SelectIdsAndObjectsByIdsMapper<>(creator);
    }

    /**
     * Each query subclass stores its arguments at construction and binds them only in bindTo, so
     * the SQL text stays fixed and the values never enter it.
     */
    private final class CountObjectsByTypeQuery extends SqlDelightQuery {
      private final long object_type;

      CountObjectsByTypeQuery(long object_type) {
        super(""
          + "SELECT count(*)\n"
          + "FROM objects\n"
          + "WHERE object_type = ?1", new TableSet("objects"));
        this.object_type = object_type;
      }

      @Override public void bindTo(SupportSQLiteProgram program) {
        program.bindLong(1, object_type);
      }
    }

    private final class SelectObjectsByTypeQuery extends SqlDelightQuery {
      private final long object_type;

      /**
       * Rows come back sorted by object_id as text, so an id "10" sorts before "9".
       */
      SelectObjectsByTypeQuery(long object_type) {
        super(""
          + "SELECT object_blob\n"
          + "FROM objects\n"
          + "WHERE object_type = ?1\n"
          + "ORDER BY object_id", new TableSet("objects"));
        this.object_type = object_type;
      }

      @Override public void bindTo(SupportSQLiteProgram program) {
        program.bindLong(1, object_type);
      }
    }

    private final class SelectObjectByIdQuery extends SqlDelightQuery {
      private final long object_type;

      @NonNull
      private final String object_id;

      SelectObjectByIdQuery(long object_type, @NonNull String object_id) {
        super(""
          + "SELECT object_blob\n"
          + "FROM objects\n"
          + "WHERE object_type = ?1 AND object_id = ?2", new TableSet("objects"));
        this.object_type = object_type;
        this.object_id = object_id;
      }

      @Override public void bindTo(SupportSQLiteProgram program) {
        program.bindLong(1, object_type);
        program.bindString(2, object_id);
      }
    }

    private final class SelectIdsAndObjectsByIdsQuery extends SqlDelightQuery {
      private final long object_type;

      @NonNull
      private final String[] object_id;

      /**
       * Appends one placeholder per id after the numbered ?1; SQLite gives each bare ? the number
       * one past the largest assigned so far, so the ids become parameters 2 onward, and the array
       * length is fixed into the SQL text when the query is built.
       */
      SelectIdsAndObjectsByIdsQuery(long object_type, @NonNull String[] object_id) {
        super(""
          + "SELECT\n"
          + "  object_id,\n"
          + "  object_blob\n"
          + "FROM objects\n"
          + "WHERE object_type = ?1 AND object_id IN "
          + QuestionMarks.ofSize(object_id.length), new TableSet("objects"));
        this.object_type = object_type;
        this.object_id = object_id;
      }

      @Override public void bindTo(SupportSQLiteProgram program) {
        program.bindLong(1, object_type);
        // Starts at 2 because parameter 1 is the type; for ids {"a", "b"} it binds "a" to 2 and
        // "b" to 3.
        int index = 2;
        for (String object_id_ : object_id) {
          program.bindString(index++, object_id_);
        }
      }
    }
  }

  final class SelectAllObjectsMapper<T extends SelectAllObjectsModel> implements RowMapper<T> {
    private final SelectAllObjectsCreator<T> creator;

    public SelectAllObjectsMapper(SelectAllObjectsCreator<T> creator) {
      this.creator = creator;
    }

    @Override
    @NonNull public T map(@NonNull Cursor cursor) {
      return creator.create(
          cursor.getLong(0),
          cursor.getBlob(1)
      );
    }
  }

  interface SelectAllObjectsCreator<T extends SelectAllObjectsModel> {
    T create(
        long object_type,
        @NonNull byte[] object_blob
    );
  }

  interface SelectAllObjectsModel {
    // The Serum object type ID.
    long object_type();

    // The Serum object blob.
    @NonNull byte[] object_blob();
  }

  final class SelectIdsAndObjectsByIdsMapper<T extends SelectIdsAndObjectsByIdsModel> implements RowMapper<T> {
    private final SelectIdsAndObjectsByIdsCreator<T> creator;

    public SelectIdsAndObjectsByIdsMapper(SelectIdsAndObjectsByIdsCreator<T> creator) {
      this.creator = creator;
    }

    @Override
    @NonNull public T map(@NonNull Cursor cursor) {
      // Column 0 is object_id and column 1 the blob, following the by-ids query's SELECT list.
      return creator.create(
          cursor.getString(0),
          cursor.getBlob(1)
      );
    }
  }

  interface SelectIdsAndObjectsByIdsCreator<T extends SelectIdsAndObjectsByIdsModel> {
    T create(
        @NonNull String object_id,
        @NonNull byte[] object_blob
    );
  }

  interface SelectIdsAndObjectsByIdsModel {
    // The Serum object unique ID within the object type.
    @NonNull String object_id();

    // The Serum object blob.
    @NonNull byte[] object_blob();
  }

  final class InsertOrReplace extends SqlDelightStatement {
    public InsertOrReplace(@NonNull SupportSQLiteDatabase database) {
      // The column list puts object_id before object_type, unlike the table definition, so bind
      // must fill id, type and blob in that order.
      super(TABLE_NAME, database.compileStatement(""
      + "INSERT OR REPLACE INTO objects (object_id, object_type, object_blob)\n"
      + "VALUES (?, ?, ?)"));
    }

    public void bind(@NonNull String object_id, long object_type, @NonNull byte[] object_blob) {
      bindString(1, object_id);
      bindLong(2, object_type);
      bindBlob(3, object_blob);
    }
  }

  /**
   * Removes the row with the given id and type; the primary key means at most one row matches, and
   * a delete that matches none is not an SQL error.
   */
  final class DeleteObject extends SqlDelightStatement {
    public DeleteObject(@NonNull SupportSQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
      + "DELETE FROM objects\n"
      + "WHERE object_id = ? AND object_type = ?"));
    }

    /**
     * The id binds to the first ? and the type to the second, matching the order in the WHERE
     * clause.
     */
    public void bind(@NonNull String object_id, long object_type) {
      bindString(1, object_id);
      bindLong(2, object_type);
    }
  }
}
