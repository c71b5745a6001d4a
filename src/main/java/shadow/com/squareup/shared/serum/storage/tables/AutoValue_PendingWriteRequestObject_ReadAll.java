/*
 * Immutable row of three long values, a required string id, a boolean flag and an optional byte
 * array. A null id fails at construction, while the array may be null. The byte array takes part
 * in equality and hashing by content, so separately built rows holding the same bytes compare
 * equal.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

final class AutoValue_PendingWriteRequestObject_ReadAll extends PendingWriteRequestObject.ReadAll {
  private final long session_id;
  private final long seq;
  private final long object_type;
  private final String object_id;
  private final boolean is_deleted;
  /**
   * Stored without copying and returned directly, so the caller and this row share the array;
   * mutating its bytes afterwards alters equality and hash results.
   */
  private final byte[] object_blob;

  AutoValue_PendingWriteRequestObject_ReadAll(
      long session_id,
      long seq,
      long object_type,
      String object_id,
      boolean is_deleted,
      @Nullable byte[] object_blob) {
    this.session_id = session_id;
    this.seq = seq;
    this.object_type = object_type;
    // Failing early on a null id means equals and hashCode can call object_id methods without null
    // checks.
    if (object_id == null) {
      throw new NullPointerException("Null object_id");
    }
    this.object_id = object_id;
    this.is_deleted = is_deleted;
    this.object_blob = object_blob;
  }

  @Override
  public long session_id() {
    return session_id;
  }

  @Override
  public long seq() {
    return seq;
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

  @Override
  public boolean is_deleted() {
    return is_deleted;
  }

  @Nullable
  @Override
  public byte[] object_blob() {
    return object_blob;
  }

  @Override
  public String toString() {
    // The blob prints through Arrays.toString: null becomes the text null, and bytes appear as a
    // list such as [1, 2].
    return "ReadAll{"
        + "session_id=" + session_id + ", "
        + "seq=" + seq + ", "
        + "object_type=" + object_type + ", "
        + "object_id=" + object_id + ", "
        + "is_deleted=" + is_deleted + ", "
        + "object_blob=" + Arrays.toString(object_blob)
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PendingWriteRequestObject.ReadAll) {
      PendingWriteRequestObject.ReadAll that = (PendingWriteRequestObject.ReadAll) o;
      // The three long values and the flag use ==, while the blob uses Arrays.equals, so two null
      // blobs match and two arrays match only with the same length and bytes. For another instance
      // of this class the blob field is read directly; otherwise the accessor supplies it.
      return (this.session_id == that.session_id())
           && (this.seq == that.seq())
           && (this.object_type == that.object_type())
           && (this.object_id.equals(that.object_id()))
           && (this.is_deleted == that.is_deleted())
           && (Arrays.equals(this.object_blob, (that instanceof AutoValue_PendingWriteRequestObject_ReadAll) ? ((AutoValue_PendingWriteRequestObject_ReadAll) that).object_blob : that.object_blob()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The xor of the high 32 bits with the whole value, narrowed by the compound assignment, lets
    // both halves of the long affect the hash.
    h$ ^= (session_id >>> 32) ^ session_id;
    h$ *= 1000003;
    h$ ^= (seq >>> 32) ^ seq;
    h$ *= 1000003;
    h$ ^= (object_type >>> 32) ^ object_type;
    h$ *= 1000003;
    h$ ^= object_id.hashCode();
    h$ *= 1000003;
    // These are the same constants Boolean.hashCode uses: 1231 for true, 1237 for false.
    h$ ^= is_deleted ? 1231 : 1237;
    h$ *= 1000003;
    // Gives 0 for a null array and hashes by contents otherwise, matching the Arrays.equals test
    // in equals.
    h$ ^= Arrays.hashCode(object_blob);
    return h$;
  }
}
