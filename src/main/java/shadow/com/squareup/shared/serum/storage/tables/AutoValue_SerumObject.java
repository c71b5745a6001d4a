/*
 * Immutable record of a long type value, a required string id and an optional byte array. A null
 * id fails at construction. Equality and hashing compare the array by contents, so separate arrays
 * with equal bytes count as equal.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

final class AutoValue_SerumObject extends SerumObject {
  private final long object_type;
  private final String object_id;
  /**
   * Shared with the caller rather than copied, and returned as-is, so changing its bytes later
   * changes equals and hashCode.
   */
  private final byte[] object_blob;

  AutoValue_SerumObject(
      long object_type,
      String object_id,
      @Nullable byte[] object_blob) {
    this.object_type = object_type;
    // Rejecting null here is what allows equals and hashCode to call methods on object_id without
    // null checks.
    if (object_id == null) {
      throw new NullPointerException("Null object_id");
    }
    this.object_id = object_id;
    this.object_blob = object_blob;
  }

  @Override
  public long object_type() {
    return object_type;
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
    return "SerumObject{"
        + "object_type=" + object_type + ", "
        + "object_id=" + object_id + ", "
        + "object_blob=" + Arrays.toString(object_blob)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SerumObject) {
      SerumObject that = (SerumObject) o;
      // The blob goes through Arrays.equals, so two nulls match and two arrays match on equal
      // length and bytes. Another instance of this class has its field read directly, while other
      // types go through the accessor.
      return (this.object_type == that.object_type())
           && (this.object_id.equals(that.object_id()))
           && (Arrays.equals(this.object_blob, (that instanceof AutoValue_SerumObject) ? ((AutoValue_SerumObject) that).object_blob : that.object_blob()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (object_type >>> 32) ^ object_type;
    h$ *= 1000003;
    h$ ^= object_id.hashCode();
    h$ *= 1000003;
    // Gives 0 for null and hashes by contents otherwise, in line with equals.
    h$ ^= Arrays.hashCode(object_blob);
    return h$;
  }
}
