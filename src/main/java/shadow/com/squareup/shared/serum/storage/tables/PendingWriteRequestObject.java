/*
 * Concrete AutoValue types for the pending_write_requests_objects table: FACTORY builds rows for
 * the table model, MIGRATION creates the table, and ReadAll is the value type for readAll results.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import shadow.com.squareup.shared.serum.storage.ddl.DDLMigration;

@AutoValue
public abstract class PendingWriteRequestObject implements PendingWriteRequestObjectModel {
  public static final PendingWriteRequestObjectModel.Factory<PendingWriteRequestObject> FACTORY =
      new PendingWriteRequestObjectModel.Factory<>(AutoValue_PendingWriteRequestObject::new);
  public static final DDLMigration MIGRATION = database -> database.execSQL(PendingWriteRequestObjectModel
      .CREATE_TABLE);

  @Override @Nullable public abstract byte[] object_blob();

  @AutoValue public static abstract class ReadAll implements PendingWriteRequestObjectModel
      .ReadAllModel {
    /**
     * Typed as a creator of ReadAllModel, so a mapper built from it yields ReadAllModel values.
     */
    public static final PendingWriteRequestObjectModel.ReadAllCreator<PendingWriteRequestObjectModel.ReadAllModel>
        CREATOR = AutoValue_PendingWriteRequestObject_ReadAll::new;

    @Override @Nullable public abstract byte[] object_blob();
  }

}
