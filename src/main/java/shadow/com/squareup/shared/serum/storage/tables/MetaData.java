/*
 * Supplies the concrete pieces the serum_metadata table code needs: an adapter that stores
 * last_sync_timestamp as ISO-8601 text, a Factory that builds AutoValue rows with that adapter,
 * the migration that creates the table, and the ServiceMetaData value type for readMetadata
 * results.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.util.Date;

import shadow.com.squareup.shared.serum.shaded.sqldelight.ColumnAdapter;
import shadow.com.squareup.shared.serum.storage.ddl.DDLMigration;
import shadow.com.squareup.shared.utils.PreconditionUtils;
import shadow.com.squareup.shared.utils.TimeUtils;

@AutoValue
public abstract class MetaData implements MetaDataModel {
  public static final ColumnAdapter<Date, String> LAST_SYNC_TIMESTAMP_ADAPTER =
      new ColumnAdapter<Date, String>() {
        // Parses the stored text with TimeUtils.tryParseIso8601Date. A value it cannot parse comes
        // back as null and is passed to PreconditionUtils.nonNull before it is returned.
        @Override public @NonNull Date decode(String databaseValue) {
          Date date = TimeUtils.tryParseIso8601Date(databaseValue);
          //noinspection ConstantConditions
          PreconditionUtils.nonNull(date);
          return date;
        }

        @Override public String encode(@NonNull Date value) {
          return TimeUtils.asIso8601(value);
        }
      };
  public static final MetaDataModel.Factory<MetaData> FACTORY =
      new MetaDataModel.Factory<>(AutoValue_MetaData::new, LAST_SYNC_TIMESTAMP_ADAPTER);
  public static final DDLMigration MIGRATION = database -> database.execSQL(MetaDataModel
      .CREATE_TABLE);

  @AutoValue
  public static abstract class ServiceMetaData implements MetaDataModel.ReadMetadataModel {
    public static final MetaDataModel.ReadMetadataCreator<ServiceMetaData> CREATOR =
        AutoValue_MetaData_ServiceMetaData::new;
  }
}
