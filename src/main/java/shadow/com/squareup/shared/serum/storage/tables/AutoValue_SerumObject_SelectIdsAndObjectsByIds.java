/*
 * Immutable pair of a required string id and an optional byte array. A null id fails at
 * construction, and equality and hashing compare the array by contents rather than identity.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

final class AutoValue_SerumObject_SelectIdsAndObjectsByIds extends SerumObject.SelectIdsAndObjectsByIds {
  private final String object_id;
  /**
   * The array is shared with the caller and returned without copying, so changing its bytes later
   * changes equals and hashCode.
   */
  private final byte[] object_blob;

  AutoValue_SerumObject_SelectIdsAndObjectsByIds(
      String object_id,
      @Nullable byte[] object_blob) {
    // Failing early keeps object_id non-null, which equals and hashCode depend on when they call
    // its methods.
    if (object_id == null) {
      throw new NullPointerException("Null object_id");
    }
    this.object_id = object_id;
    this.object_blob = object_blob;
  }

  @NonNull
  @Override
  public String object_id() {
    return object_id;
  }

  @Nullable
  @Override
  public byte[] object_blob() {
    return object_blob;
  }

  @Override
  public String toString() {
    return "SelectIdsAndObjectsByIds{"
        + "object_id=" + object_id + ", "
        + "object_blob=" + Arrays.toString(object_blob)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SerumObject.SelectIdsAndObjectsByIds) {
      SerumObject.SelectIdsAndObjectsByIds that = (SerumObject.SelectIdsAndObjectsByIds) o;
      // Two null blobs match; otherwise Arrays.equals needs equal length and bytes. For another
      // instance of this class the field is read directly rather than through the accessor.
      return (this.object_id.equals(that.object_id()))
           && (Arrays.equals(this.object_blob, (that instanceof AutoValue_SerumObject_SelectIdsAndObjectsByIds) ? ((AutoValue_SerumObject_SelectIdsAndObjectsByIds) that).object_blob : that.object_blob()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= object_id.hashCode();
    h$ *= 1000003;
    // Arrays.hashCode yields 0 for null and is content-based, matching equals.
    h$ ^= Arrays.hashCode(object_blob);
    return h$;
  }
}
