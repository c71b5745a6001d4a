/*
 * Describes the serum_metadata table, which keeps one row of sync bookkeeping per service name,
 * and the SQL that reads and updates it. Factory pairs a Creator with the Date adapter for
 * last_sync_timestamp. Its query builders return SqlDelightQuery objects, and Mapper,
 * ReadMetadataMapper and readSeqMapper turn cursor rows back into objects. Each statement class is
 * compiled once against a database and then bound for each call. The Update statements change
 * fields of the row found by service_name, so they change nothing until InsertInitialRow has
 * created that service's row.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.Date;

import shadow.com.squareup.shared.serum.shaded.sqldelight.ColumnAdapter;
import shadow.com.squareup.shared.serum.shaded.sqldelight.RowMapper;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightQuery;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightStatement;
import shadow.com.squareup.shared.serum.shaded.sqldelight.internal.TableSet;

public interface MetaDataModel {
  @Deprecated
  String TABLE_NAME = "serum_metadata";

  @Deprecated
  String SERVICE_NAME = "service_name";
  @Deprecated
  String SESSION_ID = "session_id";
  @Deprecated
  String SEQ = "seq";
  @Deprecated
  String APPLIED_SERVER_VERSION = "applied_server_version";
  @Deprecated
  String SYNC_TOKEN = "sync_token";
  @Deprecated
  String LAST_SYNC_TIMESTAMP = "last_sync_timestamp";
  @Deprecated
  String VERSION_SYNC_INCOMPLETE = "version_sync_incomplete";

  /**
   * service_name is the primary key, so each service has at most one row. Every other column may
   * be NULL, which is why the accessors use boxed types and the mappers check each column for
   * NULL.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE " + TABLE_NAME + " (\n"
      + "  " + SERVICE_NAME + " TEXT PRIMARY KEY,\n"
      + "  " + SESSION_ID + " INTEGER,\n"
      + "  " + SEQ + " INTEGER,\n"
      + "  " + APPLIED_SERVER_VERSION + " INTEGER,\n"
      + "  " + SYNC_TOKEN + " TEXT,\n"
      + "  " + LAST_SYNC_TIMESTAMP + " TEXT,\n"
      + "  " + VERSION_SYNC_INCOMPLETE + " INTEGER\n"
      + ")";

  @Nullable String service_name();
  @Nullable Long session_id();
  @Nullable Long seq();
  @Nullable Long applied_server_version();
  @Nullable String sync_token();
  @Nullable Date last_sync_timestamp();
  @Nullable Boolean version_sync_incomplete();

  interface Creator<T extends MetaDataModel> {
    T create(
        @Nullable String service_name,
        @Nullable Long session_id,
        @Nullable Long seq,
        @Nullable Long applied_server_version,
        @Nullable String sync_token,
        @Nullable Date last_sync_timestamp,
        @Nullable Boolean version_sync_incomplete
    );
  }

  final class Mapper<T extends MetaDataModel> implements RowMapper<T> {
    @SuppressWarnings("NullableProblems") private final Factory<T> metaDataModelFactory;

    public Mapper(@NonNull Factory<T> metaDataModelFactory) {
      this.metaDataModelFactory = metaDataModelFactory;
    }

    /**
     * Reads columns 0 to 6 by position, matching the CREATE_TABLE order, so any query used with
     * this mapper must select columns in that order. NULL columns become null, and the timestamp
     * text is decoded through the factory's adapter. The flag is true only when the stored integer
     * is exactly 1, so a stored 0 or 2 both give false.
     */
    @Override public T map(@NonNull Cursor cursor) {
      return metaDataModelFactory.creator.create(
          cursor.isNull(0) ? null : cursor.getString(0),
          cursor.isNull(1) ? null : cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getLong(2),
          cursor.isNull(3) ? null : cursor.getLong(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : metaDataModelFactory.last_sync_timestampAdapter.decode(cursor
              .getString(5)),
          cursor.isNull(6) ? null : cursor.getInt(6) == 1
      );
    }
  }

  /**
   * Has the same accessors as MetaDataModel but is a separate type, so readMetadata results can be
   * built into a type that does not implement the full row model.
   */
  interface ReadMetadataModel {
    @Nullable String service_name();
    @Nullable Long session_id();
    @Nullable Long seq();
    @Nullable Long applied_server_version();
    @Nullable String sync_token();
    @Nullable Date last_sync_timestamp();
    @Nullable Boolean version_sync_incomplete();
  }

  interface ReadMetadataCreator<T extends ReadMetadataModel> {
    T create(
        @Nullable String service_name,
        @Nullable Long session_id,
        @Nullable Long seq,
        @Nullable Long applied_server_version,
        @Nullable String sync_token,
        @Nullable Date last_sync_timestamp,
        @Nullable Boolean version_sync_incomplete
    );
  }

  /**
   * T1 is only the row type of the factory whose Date adapter is borrowed. The objects this mapper
   * produces are built by the separate ReadMetadataCreator.
   */
  final class ReadMetadataMapper<T extends ReadMetadataModel, T1 extends MetaDataModel> implements
      RowMapper<T> {
    private final ReadMetadataCreator<T> creator;
    @SuppressWarnings("NullableProblems") private final Factory<T1> metaDataModelFactory;

    public ReadMetadataMapper(ReadMetadataCreator<T> creator, @NonNull Factory<T1>
        metaDataModelFactory) {
      this.creator = creator;
      this.metaDataModelFactory = metaDataModelFactory;
    }

    /**
     * Column positions follow the SELECT list in readMetadata, which names the columns in
     * CREATE_TABLE order.
     */
    @Override public @NonNull T map(@NonNull Cursor cursor) {
      return creator.create(
          cursor.isNull(0) ? null : cursor.getString(0),
          cursor.isNull(1) ? null : cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getLong(2),
          cursor.isNull(3) ? null : cursor.getLong(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : metaDataModelFactory.last_sync_timestampAdapter.decode(cursor
              .getString(5)),
          cursor.isNull(6) ? null : cursor.getInt(6) == 1
      );
    }
  }

  final class Factory<T extends MetaDataModel> {
    public final Creator<T> creator;
    /**
     * Converts between Date values and the TEXT stored in last_sync_timestamp. Both mappers use it
     * to decode, and UpdateSyncTimestampSyncTokenAndServerVersion uses it to encode.
     */
    public final ColumnAdapter<Date, String> last_sync_timestampAdapter;

    public Factory(@NonNull Creator<T> creator, @NonNull ColumnAdapter<Date, String>
        last_sync_timestampAdapter) {
      this.creator = creator;
      this.last_sync_timestampAdapter = last_sync_timestampAdapter;
    }

    /**
     * Names the columns explicitly instead of using SELECT *, so this query fixes the positions
     * that ReadMetadataMapper reads. With no WHERE clause it returns every service's row.
     */
    @NonNull public SqlDelightQuery readMetadata() {
      String sql = ""
          + "SELECT " + SERVICE_NAME + ", " + SESSION_ID + ", " + SEQ + ", "
          + APPLIED_SERVER_VERSION + ", " + SYNC_TOKEN + ", " + LAST_SYNC_TIMESTAMP + ", "
          + VERSION_SYNC_INCOMPLETE + "\n"
          + "FROM " + TABLE_NAME;
      return new SqlDelightQuery(sql,
          new TableSet(TABLE_NAME)
      );
    }

    /**
     * The returned mapper keeps a reference to this factory so it can use the factory's timestamp
     * adapter.
     */
    @NonNull public <R extends ReadMetadataModel> ReadMetadataMapper<R, T> readMetadataMapper(
        ReadMetadataCreator<R> metadataCreator) {
      return new ReadMetadataMapper<>(metadataCreator, this);
    }

    @NonNull public SqlDelightQuery readSeq(@Nullable String service_name) {
      return new ReadSeqQuery(service_name);
    }

    private final class ReadSeqQuery extends SqlDelightQuery {
      @Nullable private final String service_name;

      ReadSeqQuery(@Nullable String service_name) {
        // ?1 is a numbered parameter, and bindTo binds it at index 1.
        super(""
            + "SELECT "+SEQ+"\n"
            + "FROM " + TABLE_NAME + "\n"
            + "WHERE " + SERVICE_NAME + " = ?1",
            new TableSet(TABLE_NAME)
        );
        this.service_name = service_name;
      }

      @Override public void bindTo(SupportSQLiteProgram statement) {
        // A null service_name binds NULL. Because = NULL is never true in SQL, the query then
        // returns no rows.
        if (service_name != null) {
          statement.bindString(1, service_name);
        } else {
          statement.bindNull(1);
        }
      }
    }

    public RowMapper<Long> readSeqMapper() {
      return new RowMapper<Long>() {
        @Override public Long map(@NonNull Cursor cursor) {
          // seq is nullable in the schema, so a NULL seq maps to a null Long rather than 0.
          return cursor.isNull(0) ? null : cursor.getLong(0);
        }
      };
    }
  }

  /** Sets the session id for this service. */
  final class UpdateSessionId extends SqlDelightStatement {
    public UpdateSessionId(@NonNull SupportSQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "UPDATE " + TABLE_NAME + "\n"
          + "SET " + SESSION_ID + " = ?\n"
          + "WHERE " + SERVICE_NAME + " = ?"));
    }

    /**
     * Parameter 1 is the new value and parameter 2 is the WHERE key. A null service_name matches
     * no row, so nothing is updated.
     */
    public void bind(@Nullable Long session_id, @Nullable String service_name) {
      if (session_id == null) {
        bindNull(1);
      } else {
        bindLong(1, session_id);
      }
      if (service_name == null) {
        bindNull(2);
      } else {
        bindString(2, service_name);
      }
    }
  }

  /** Writes the new sequence number for this service. */
  final class UpdateSeq extends SqlDelightStatement {
    public UpdateSeq(@NonNull SupportSQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "UPDATE " + TABLE_NAME + "\n"
          + "SET " + SEQ + " = ?\n"
          + "WHERE " + SERVICE_NAME + " = ?"));
    }

    /**
     * Uses the same binding scheme as UpdateSessionId, with seq in place of session_id.
     */
    public void bind(@Nullable Long seq, @Nullable String service_name) {
      if (seq == null) {
        bindNull(1);
      } else {
        bindLong(1, seq);
      }
      if (service_name == null) {
        bindNull(2);
      } else {
        bindString(2, service_name);
      }
    }
  }

  /**
    * Updates the applied server version, sync timestamp and sync token for this service.
    */
  final class UpdateSyncTimestampSyncTokenAndServerVersion extends SqlDelightStatement {
    /**
     * Held only for its last_sync_timestampAdapter, which is used when binding the timestamp.
     */
    private final Factory<? extends MetaDataModel> metaDataModelFactory;

    public UpdateSyncTimestampSyncTokenAndServerVersion(@NonNull SupportSQLiteDatabase database,
        Factory<? extends MetaDataModel> metaDataModelFactory) {
      super(TABLE_NAME, database.compileStatement(""
          + "UPDATE " + TABLE_NAME + "\n"
          + "SET " + APPLIED_SERVER_VERSION + " = ?, " + LAST_SYNC_TIMESTAMP + " = ?, "
          + SYNC_TOKEN + " = ?\n"
          + "WHERE " + SERVICE_NAME + " = ?"));
      this.metaDataModelFactory = metaDataModelFactory;
    }

    /**
     * Indices follow the SET order: version is 1, timestamp is 2 and token is 3, then service_name
     * is 4 for the WHERE. The Date is encoded through the factory's adapter, so it is stored in
     * the format the mappers decode.
     */
    public void bind(@Nullable Long applied_server_version, @Nullable Date last_sync_timestamp,
        @Nullable String sync_token, @Nullable String service_name) {
      if (applied_server_version == null) {
        bindNull(1);
      } else {
        bindLong(1, applied_server_version);
      }
      if (last_sync_timestamp == null) {
        bindNull(2);
      } else {
        bindString(2, metaDataModelFactory.last_sync_timestampAdapter.encode(last_sync_timestamp));
      }
      if (sync_token == null) {
        bindNull(3);
      } else {
        bindString(3, sync_token);
      }
      if (service_name == null) {
        bindNull(4);
      } else {
        bindString(4, service_name);
      }
    }
  }

  /** Sets the version sync incomplete flag. */
  final class UpdateVersionSyncIncomplete extends SqlDelightStatement {
    public UpdateVersionSyncIncomplete(@NonNull SupportSQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "UPDATE " + TABLE_NAME + "\n"
          + "SET " + VERSION_SYNC_INCOMPLETE + " = ?\n"
          + "WHERE " + SERVICE_NAME + " = ?"));
    }

    public void bind(@Nullable Boolean version_sync_incomplete, @Nullable String service_name) {
      if (version_sync_incomplete == null) {
        bindNull(1);
      } else {
        // Stored as 1 or 0, which matches the mappers' check for exactly 1 when the value is read
        // back.
        bindLong(1, version_sync_incomplete ? 1 : 0);
      }
      if (service_name == null) {
        bindNull(2);
      } else {
        bindString(2, service_name);
      }
    }
  }

  final class InsertInitialRow extends SqlDelightStatement {
    public InsertInitialRow(@NonNull SupportSQLiteDatabase database) {
      // INSERT OR ABORT fails on a service_name already in the table rather than overwriting that
      // row. The new row starts with no session id, sync token or timestamp, with seq and
      // applied_server_version at 0, and with the incomplete flag at 0, which reads back as false.
      super(TABLE_NAME, database.compileStatement(""
          + "INSERT OR ABORT INTO "
          + TABLE_NAME
          + " ("
          + SERVICE_NAME
          + ", "
          + SESSION_ID
          + ", "
          + SEQ
          + ", "
          + APPLIED_SERVER_VERSION
          + ", "
          + SYNC_TOKEN
          + ", "
          + LAST_SYNC_TIMESTAMP
          + ", "
          + VERSION_SYNC_INCOMPLETE
          + ")\n"
          + "VALUES (?, NULL, 0, 0, NULL, NULL, 0)"));
    }

    /**
     * Only service_name is a parameter; every other starting value is fixed in the SQL.
     */
    public void bind(@Nullable String service_name) {
      if (service_name == null) {
        bindNull(1);
      } else {
        bindString(1, service_name);
      }
    }
  }
}
