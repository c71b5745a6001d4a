/*
 * Holds an immutable model object key made of a type and an id, refusing null for either in the
 * constructor. Equality and hashing both use exactly these two fields, so equal keys always share
 * a hash.
 */
package shadow.com.squareup.shared.serum.model;

import androidx.annotation.NonNull;

final class AutoValue_ModelObjectKey<T extends ModelObjectType> extends ModelObjectKey<T> {

  private final T type;

  private final String id;

  AutoValue_ModelObjectKey(
      T type,
      String id) {
    // Both fields are checked here, which lets equals, hashCode and toString dereference them with
    // no null checks.
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
  }

  @NonNull
  @Override
  public T getType() {
    return type;
  }

  @NonNull
  @Override
  public String getId() {
    return id;
  }

  @Override
  public String toString() {
    return "ModelObjectKey{"
        + "type=" + type + ", "
        + "id=" + id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The check is against the abstract ModelObjectKey rather than this class, so any other
    // implementation with an equal type and id also compares equal.
    if (o instanceof ModelObjectKey) {
      ModelObjectKey<?> that = (ModelObjectKey<?>) o;
      return (this.type.equals(that.getType()))
          && (this.id.equals(that.getId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in order multiplies by 1000003 and xors in that field's
    // hash, so both type and id affect the result.
    int h = 1;
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.id.hashCode();
    return h;
  }
}
