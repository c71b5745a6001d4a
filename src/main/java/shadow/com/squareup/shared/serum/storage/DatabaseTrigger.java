package shadow.com.squareup.shared.serum.storage;

import androidx.annotation.Nullable;

import java.util.Set;

import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.storage.ddl.DDLMigration;

/** A database trigger that runs when a field in the UserDatabase changes. */
public interface DatabaseTrigger extends DDLMigration {

  /** Called after an object is updated. */
  void applyUpdate(ModelObject<?> newObject, @Nullable ModelObject<?> oldObject);

  /** Called after an object is deleted. */
  void applyDelete(ModelObject<?> deletedObject);

  /** The version of the database. */
  long version();

  /** The name of the tables to modify with triggers. */
  Set<String> tableNames();
}
