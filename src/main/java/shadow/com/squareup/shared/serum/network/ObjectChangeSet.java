package shadow.com.squareup.shared.serum.network;

import com.google.auto.value.AutoValue;

import java.util.List;

import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;

/**
 * A collection of updated {@link ModelObject}s and {@link ModelObjectKey ModelObjectKeys} of
 * deleted objects.
 */
@AutoValue
public abstract class ObjectChangeSet {
  /** Create a ObjectChangeSet from list of update objects and list of deleted objects. */
  public static ObjectChangeSet create(
      List<ModelObject<?>> updateObjects, List<ModelObjectKey<?>> deletedObjects) {
    // Updated objects are carried whole, deleted ones only by their ModelObjectKey, in two
    // separate lists.
    return new AutoValue_ObjectChangeSet(updateObjects, deletedObjects);
  }

  /** Return a list of update object. */
  public abstract List<ModelObject<?>> getUpdateObjects();

  /** Return a list of deleted object. */
  public abstract List<ModelObjectKey<?>> getDeletedObjects();
}
