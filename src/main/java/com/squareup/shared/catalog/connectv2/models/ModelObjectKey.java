/*
 * Identifies a model object by its type and id, and can serve as a map key and as a sort key.
 * Equality and ordering both compare the type first, through the type's compareTo, and then the
 * id.
 */
package com.squareup.shared.catalog.connectv2.models;

import androidx.annotation.NonNull;

public final class ModelObjectKey<T extends ModelObjectType> implements Comparable<ModelObjectKey<T>> {
  private final T type;
  private final String id;

  public static <T extends ModelObjectType> ModelObjectKey<T> create(T type, String id) {
    return new ModelObjectKey<>(type, id);
  }

  public ModelObjectKey(T type, String id) {
    this.type = type;
    this.id = id;
  }

  public @NonNull T getType() {
    return type;
  }

  public @NonNull String getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ModelObjectKey)) return false;

    ModelObjectKey<?> key = (ModelObjectKey<?>) o;
    return getType().compareTo(key.getType()) == 0 &&
        getId().equals(key.getId());
  }

  @Override
  public int hashCode() {
    // Only the id is hashed, since equal keys always have equal ids.
    return getId().hashCode();
  }

  @Override
  public int compareTo(@NonNull ModelObjectKey<T> o) {
    // The type decides first, and only keys of equal type are ordered by id. For example, the same
    // type with ids "a" and "b" gives a negative result.
    int result = this == o ? 0 : getType().compareTo(o.getType());
    if (result != 0) {
      return result;
    }
    return getId().compareTo(o.getId());
  }
}
