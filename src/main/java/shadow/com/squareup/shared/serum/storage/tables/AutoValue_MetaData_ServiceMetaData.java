/*
 * Immutable holder of seven optional service values, all stored without checks, so any of them may
 * be null. Equality, hashing and toString accept null everywhere, counting two nulls as equal and
 * hashing a null as 0. Equality is tested against any MetaData.ServiceMetaData, whatever its
 * concrete class, by reading the other side through its accessors.
 */
package shadow.com.squareup.shared.serum.storage.tables;

import androidx.annotation.Nullable;

import java.util.Date;

final class AutoValue_MetaData_ServiceMetaData extends MetaData.ServiceMetaData {
  private final String service_name;
  /**
   * Long wrappers, so a missing number stays null instead of becoming 0.
   */
  private final Long session_id;
  private final Long seq;
  private final Long applied_server_version;
  private final String sync_token;
  /**
   * The Date object is shared with the caller and returned unchanged, so mutating it afterwards
   * changes this holder's equality and hash.
   */
  private final Date last_sync_timestamp;
  /**
   * A Boolean wrapper gives three states: true, false, or null when no value is known.
   */
  private final Boolean version_sync_incomplete;

  AutoValue_MetaData_ServiceMetaData(
      @Nullable String service_name,
      @Nullable Long session_id,
      @Nullable Long seq,
      @Nullable Long applied_server_version,
      @Nullable String sync_token,
      @Nullable Date last_sync_timestamp,
      @Nullable Boolean version_sync_incomplete) {
    this.service_name = service_name;
    this.session_id = session_id;
    this.seq = seq;
    this.applied_server_version = applied_server_version;
    this.sync_token = sync_token;
    this.last_sync_timestamp = last_sync_timestamp;
    this.version_sync_incomplete = version_sync_incomplete;
  }

  @Nullable
  @Override
  public String service_name() {
    return service_name;
  }

  @Nullable
  @Override
  public Long session_id() {
    return session_id;
  }

  @Nullable
  @Override
  public Long seq() {
    return seq;
  }

  @Nullable
  @Override
  public Long applied_server_version() {
    return applied_server_version;
  }

  @Nullable
  @Override
  public String sync_token() {
    return sync_token;
  }

  @Nullable
  @Override
  public Date last_sync_timestamp() {
    return last_sync_timestamp;
  }

  @Nullable
  @Override
  public Boolean version_sync_incomplete() {
    return version_sync_incomplete;
  }

  @Override
  public String toString() {
    // The prefix names ServiceMetaData; null values print as the word null.
    return "ServiceMetaData{"
        + "service_name=" + service_name + ", "
        + "session_id=" + session_id + ", "
        + "seq=" + seq + ", "
        + "applied_server_version=" + applied_server_version + ", "
        + "sync_token=" + sync_token + ", "
        + "last_sync_timestamp=" + last_sync_timestamp + ", "
        + "version_sync_incomplete=" + version_sync_incomplete
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The type test is on MetaData.ServiceMetaData, so only objects of that type can compare equal
    // here.
    if (o instanceof MetaData.ServiceMetaData) {
      MetaData.ServiceMetaData that = (MetaData.ServiceMetaData) o;
      // Each clause is a null-safe comparison: a null field matches only a null accessor result;
      // otherwise the stored value's equals decides, and for Date that means equal millisecond
      // times.
      return ((this.service_name == null) ? (that.service_name() == null) : this.service_name.equals(that.service_name()))
           && ((this.session_id == null) ? (that.session_id() == null) : this.session_id.equals(that.session_id()))
           && ((this.seq == null) ? (that.seq() == null) : this.seq.equals(that.seq()))
           && ((this.applied_server_version == null) ? (that.applied_server_version() == null) : this.applied_server_version.equals(that.applied_server_version()))
           && ((this.sync_token == null) ? (that.sync_token() == null) : this.sync_token.equals(that.sync_token()))
           && ((this.last_sync_timestamp == null) ? (that.last_sync_timestamp() == null) : this.last_sync_timestamp.equals(that.last_sync_timestamp()))
           && ((this.version_sync_incomplete == null) ? (that.version_sync_incomplete() == null) : this.version_sync_incomplete.equals(that.version_sync_incomplete()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and then xors in one field's hash, with 0
    // for null, so swapping two values usually changes the result. Values that compare equal
    // produce equal hashes, which keeps this in step with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (service_name == null) ? 0 : service_name.hashCode();
    h$ *= 1000003;
    h$ ^= (session_id == null) ? 0 : session_id.hashCode();
    h$ *= 1000003;
    h$ ^= (seq == null) ? 0 : seq.hashCode();
    h$ *= 1000003;
    h$ ^= (applied_server_version == null) ? 0 : applied_server_version.hashCode();
    h$ *= 1000003;
    h$ ^= (sync_token == null) ? 0 : sync_token.hashCode();
    h$ *= 1000003;
    h$ ^= (last_sync_timestamp == null) ? 0 : last_sync_timestamp.hashCode();
    h$ *= 1000003;
    h$ ^= (version_sync_incomplete == null) ? 0 : version_sync_incomplete.hashCode();
    return h$;
  }
}
