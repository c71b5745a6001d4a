package shadow.com.squareup.shared.serum.model;

import androidx.annotation.NonNull;

/** Model object type interface. */
public interface ModelObjectType<T extends ModelObjectType> extends Comparable<T> {

  /** Return the stable identifier of this object type. */
  long getStableIdentifier();

  /**
   * Self-typed so that ModelObjectKey can order keys by type before id.
   */
  @Override
  int compareTo(@NonNull T other);
}
