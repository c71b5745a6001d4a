/*
 * Describes the pending_write_requests_objects table, a queue of object writes keyed by session,
 * sequence number, object type and object id, and the SQL used on it. Enqueue adds one object
 * write and readAll returns all entries ordered by that full key. hasPutRequests checks whether
 * any entry exists, and DeleteRequest removes every object of one session/seq pair. Mapper and
 * ReadAllMapper convert cursor rows by position, in CREATE_TABLE column order.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;

import shadow.com.squareup.shared.serum.shaded.sqldelight.RowMapper;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightQuery;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightStatement;
import shadow.com.squareup.shared.serum.shaded.sqldelight.internal.TableSet;

public interface PendingWriteRequestObjectModel {
  @Deprecated
  String TABLE_NAME = "pending_write_requests_objects";
  @Deprecated
  String SESSION_ID = "session_id";
  @Deprecated
  String SEQ = "seq";
  @Deprecated
  String OBJECT_TYPE = "object_type";
  @Deprecated
  String OBJECT_ID = "object_id";
  @Deprecated
  String IS_DELETED = "is_deleted";
  @Deprecated
  String OBJECT_BLOB = "object_blob";

  /**
   * The four-column primary key lets one session/seq pair hold many objects, but a given object
   * type and id can appear only once within that pair.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE " + TABLE_NAME + " (\n"
      + "  " + SESSION_ID + " INTEGER NOT NULL,\n"
      + "  " + SEQ + " INTEGER NOT NULL,\n"
      + "  " + OBJECT_TYPE + " INTEGER NOT NULL,\n"
      + "  " + OBJECT_ID + " TEXT NOT NULL,\n"
      + "  " + IS_DELETED + " INTEGER NOT NULL,\n"
      + "  " + OBJECT_BLOB + " BLOB, -- null if deleted\n"
      + "  PRIMARY KEY (session_id, seq, object_type, object_id)\n"
      + ")";

  long session_id();
  long seq();
  long object_type();
  @NonNull String object_id();
  boolean is_deleted();
  @Nullable byte[] object_blob();

  interface Creator<T extends PendingWriteRequestObjectModel> {
    T create(
        long session_id,
        long seq,
        long object_type,
        @NonNull String object_id,
        boolean is_deleted,
        @Nullable byte[] object_blob
    );
  }

  final class Mapper<T extends PendingWriteRequestObjectModel> implements RowMapper<T> {
    @SuppressWarnings("NullableProblems") private final Factory<T>
        pendingWriteRequestObjectModelFactory;

    public Mapper(
        @NonNull Factory<T> pendingWriteRequestObjectModelFactory) {
      this.pendingWriteRequestObjectModelFactory = pendingWriteRequestObjectModelFactory;
    }

    /**
     * Reads every column without a null check except the blob, because only object_blob may be
     * NULL. is_deleted is true only when the stored value is 1.
     */
    @Override public T map(@NonNull Cursor cursor) {
      return pendingWriteRequestObjectModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.getString(3),
          cursor.getInt(4) == 1,
          cursor.isNull(5) ? null : cursor.getBlob(5)
      );
    }
  }

  final class Factory<T extends PendingWriteRequestObjectModel> {
    public final Creator<T> creator;

    public Factory(
        @NonNull Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Returns one row containing 1 when the table has any entry and no rows when it is empty, so
     * callers test for a row rather than a value.
     */
    @NonNull public SqlDelightQuery hasPutRequests() {
      String sql = ""
          + "SELECT 1\n"
          + "FROM " + TABLE_NAME + "\n"
          + "LIMIT 1";
      return new SqlDelightQuery(sql,
          new TableSet(TABLE_NAME)
      );
    }

    /**
     * Is only meaningful when hasPutRequests returned a row. The value read is always the constant
     * 1 from the SELECT.
     */
    public RowMapper<Long> hasPutRequestsMapper() {
      return new RowMapper<Long>() {
        @Override public Long map(@NonNull Cursor cursor) {
          return cursor.getLong(0);
        }
      };
    }

    /**
     * Ordering by the whole primary key makes the order total. Rows come grouped by session, then
     * by seq within a session, compared as integers: for example, (1,2) comes before (1,10), which
     * comes before (2,0).
     */
    @NonNull public SqlDelightQuery readAll() {
      String sql = ""
          + "SELECT\n"
          + "  " + SESSION_ID + ",\n"
          + "  " + SEQ + ",\n"
          + "  " + OBJECT_TYPE + ",\n"
          + "  " + OBJECT_ID + ",\n"
          + "  " + IS_DELETED + ",\n"
          + "  " + OBJECT_BLOB + "\n"
          + "FROM " + TABLE_NAME + "\n"
          + "ORDER BY " + SESSION_ID + ", " + SEQ + ", " + OBJECT_TYPE + ", " + OBJECT_ID + "\n"
          + "  ASC";
      return new SqlDelightQuery(sql,
          new TableSet(TABLE_NAME)
      );
    }

    /**
     * Needs no factory state because no column in this table uses an adapter.
     */
    @NonNull public <R extends ReadAllModel> ReadAllMapper<R> readAllMapper(
        ReadAllCreator<R> creator) {
      return new ReadAllMapper<>(creator);
    }
  }

  final class ReadAllMapper<T extends ReadAllModel> implements RowMapper<T> {
    private final ReadAllCreator<T> creator;

    public ReadAllMapper(ReadAllCreator<T> creator) {
      this.creator = creator;
    }

    @Override public @NonNull T map(@NonNull Cursor cursor) {
      return creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.getString(3),
          cursor.getInt(4) == 1,
          cursor.isNull(5) ? null : cursor.getBlob(5)
      );
    }
  }

  interface ReadAllModel {
    long session_id();
    long seq();
    long object_type();
    @NonNull String object_id();
    boolean is_deleted();
    @Nullable byte[] object_blob();
  }

  interface ReadAllCreator<T extends ReadAllModel> {
    T create(
        long session_id,
        long seq,
        long object_type,
        @NonNull String object_id,
        boolean is_deleted,
        @Nullable byte[] object_blob
    );
  }

  final class DeleteRequest extends SqlDelightStatement {
    public DeleteRequest(@NonNull SupportSQLiteDatabase database) {
      // Matches on session_id and seq only, so a single call deletes every object enqueued under
      // that pair, whatever its type or id.
      super(TABLE_NAME, database.compileStatement(""
          + "DELETE FROM " + TABLE_NAME + "\n"
          + "WHERE " + SESSION_ID + " = ? AND " + SEQ + " = ?"));
    }

    public void bind(long session_id, long seq) {
      bindLong(1, session_id);
      bindLong(2, seq);
    }
  }

  final class Enqueue extends SqlDelightStatement {
    public Enqueue(@NonNull SupportSQLiteDatabase database) {
      // INSERT OR ABORT rejects an entry whose full key is already queued rather than replacing
      // it.
      super(TABLE_NAME, database.compileStatement(""
          + "INSERT OR ABORT INTO " + TABLE_NAME + " (" + SESSION_ID + ", " + SEQ + ", "
          + OBJECT_TYPE + ", " + OBJECT_ID + ", " + IS_DELETED + ", " + OBJECT_BLOB + ")\n"
          + "VALUES (?, ?, ?, ?, ?, ?)"));
    }

    public void bind(long session_id, long seq, long object_type, @NonNull String object_id,
        boolean is_deleted, @Nullable byte[] object_blob) {
      bindLong(1, session_id);
      bindLong(2, seq);
      bindLong(3, object_type);
      bindString(4, object_id);
      // Booleans are stored as 1 or 0, which the mappers read back with == 1.
      bindLong(5, is_deleted ? 1 : 0);
      if (object_blob == null) {
        bindNull(6);
      } else {
        bindBlob(6, object_blob);
      }
    }
  }
}
