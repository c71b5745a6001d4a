package shadow.com.squareup.shared.serum.model;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

/**
 * A {@code ModelObjectKey} identifies a model object by its type and ID, without serializing the
 * object itself.
 */
@AutoValue
public abstract class ModelObjectKey<T extends ModelObjectType>
    implements Comparable<ModelObjectKey<T>> {
  /** Creates a new ModelObjectKey. */
  public static <T extends ModelObjectType> ModelObjectKey<T> create(T type, String id) {
    // A null type or id throws NullPointerException.
    return new AutoValue_ModelObjectKey<>(type, id);
  }

  /** Return the type of the model object. */
  @NonNull
  public abstract T getType();

  /** Return the ID of the model object. */
  @NonNull
  public abstract String getId();

  /**
   * Orders by type first, then by id; comparing types only when they are unequal keeps zero
   * consistent with equals.
   */
  @Override
  public int compareTo(@NonNull ModelObjectKey<T> o) {
    if (!getType().equals(o.getType())) {
      return getType().compareTo(o.getType());
    } else {
      return getId().compareTo(o.getId());
    }
  }
}
