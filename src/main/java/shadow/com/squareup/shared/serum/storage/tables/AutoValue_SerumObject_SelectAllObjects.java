/*
 * Immutable pair of a long type value and an optional byte array, with no required fields, so
 * construction never throws. Equality and hashing compare the array by its contents.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.Nullable;

import java.util.Arrays;

final class AutoValue_SerumObject_SelectAllObjects extends SerumObject.SelectAllObjects {
  private final long object_type;
  /**
   * The array is kept as passed and returned as-is, so any change to its bytes is seen by equals
   * and hashCode.
   */
  private final byte[] object_blob;

  AutoValue_SerumObject_SelectAllObjects(
      long object_type,
      @Nullable byte[] object_blob) {
    this.object_type = object_type;
    this.object_blob = object_blob;
  }

  @Override
  public long object_type() {
    return object_type;
  }

  @Nullable
  @Override
  public byte[] object_blob() {
    return object_blob;
  }

  @Override
  public String toString() {
    return "SelectAllObjects{"
        + "object_type=" + object_type + ", "
        + "object_blob=" + Arrays.toString(object_blob)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SerumObject.SelectAllObjects) {
      SerumObject.SelectAllObjects that = (SerumObject.SelectAllObjects) o;
      // Arrays.equals treats two null blobs as equal and otherwise compares length and bytes. The
      // field is read directly when the other object is this same class.
      return (this.object_type == that.object_type())
           && (Arrays.equals(this.object_blob, (that instanceof AutoValue_SerumObject_SelectAllObjects) ? ((AutoValue_SerumObject_SelectAllObjects) that).object_blob : that.object_blob()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // For object_type 0x100000002 the fold gives 0x100000003, and the compound assignment keeps
    // its low 32 bits, 3.
    h$ ^= (object_type >>> 32) ^ object_type;
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(object_blob);
    return h$;
  }
}
