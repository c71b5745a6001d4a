/*
 * Provides the AutoValue row types for the objects table described by SerumObjectModel: FACTORY
 * wires the generated constructor in as the creator, MIGRATION runs the table's CREATE TABLE, and
 * the two nested classes hold the narrower rows that the select-all and select-by-ids mappers
 * build.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import shadow.com.squareup.shared.serum.storage.ddl.DDLMigration;

/**
 * Concrete implementation of generated {@link SerumObjectModel} interface.
 */
@AutoValue
public abstract class SerumObject implements SerumObjectModel {
  /**
   * Hand FACTORY to a Mapper, which calls this creator with the type, id and blob it reads from a
   * cursor.
   */
  public static final Factory<SerumObject> FACTORY = new Factory<>(AutoValue_SerumObject::new);

  public static final DDLMigration MIGRATION = database ->
      database.execSQL(SerumObjectModel.CREATE_TABLE);

  // The Serum object blob.
  @Override
  @Nullable
  public abstract byte[] object_blob();

  @AutoValue
  public abstract static class SelectAllObjects implements SelectAllObjectsModel {
    public static final SelectAllObjectsCreator<SelectAllObjects> CREATOR = AutoValue_SerumObject_SelectAllObjects::new;

    // The Serum object blob.
    @Override
    @Nullable
    public abstract byte[] object_blob();
  }

  @AutoValue
  public abstract static class SelectIdsAndObjectsByIds implements SelectIdsAndObjectsByIdsModel {
    public static final SelectIdsAndObjectsByIdsCreator<SelectIdsAndObjectsByIdsModel> CREATOR = AutoValue_SerumObject_SelectIdsAndObjectsByIds::new;

    // The Serum object blob.
    @Override
    @Nullable
    public abstract byte[] object_blob();
  }
}
