/*
 * Holds an immutable get request made of a required last applied server version plus an optional
 * sync token and an optional cursor. equals and hashCode cover all three fields and treat null
 * tokens and cursors as ordinary values.
 */
package shadow.com.squareup.shared.serum.network;

import androidx.annotation.Nullable;

final class AutoValue_SerumEndpoint_GetRequest extends SerumEndpoint.GetRequest {

  private final Long lastAppliedServerVersion;

  private final String syncToken;

  private final String cursor;

  AutoValue_SerumEndpoint_GetRequest(
      Long lastAppliedServerVersion,
      @Nullable String syncToken,
      @Nullable String cursor) {
    // Only the version is required; a null sync token or cursor is stored as given.
    if (lastAppliedServerVersion == null) {
      throw new NullPointerException("Null lastAppliedServerVersion");
    }
    this.lastAppliedServerVersion = lastAppliedServerVersion;
    this.syncToken = syncToken;
    this.cursor = cursor;
  }

  @Override
  public Long getLastAppliedServerVersion() {
    return lastAppliedServerVersion;
  }

  @Nullable
  @Override
  public String getSyncToken() {
    return syncToken;
  }

  @Nullable
  @Override
  public String getCursor() {
    return cursor;
  }

  @Override
  public String toString() {
    return "GetRequest{"
        + "lastAppliedServerVersion=" + lastAppliedServerVersion + ", "
        + "syncToken=" + syncToken + ", "
        + "cursor=" + cursor
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any SerumEndpoint.GetRequest, not only this class, so equality depends solely on the
    // three getter values.
    if (o instanceof SerumEndpoint.GetRequest) {
      SerumEndpoint.GetRequest that = (SerumEndpoint.GetRequest) o;
      // For the nullable fields, two nulls are equal and null against a non-null value is unequal;
      // the version is compared with Long.equals, not by identity.
      return (this.lastAppliedServerVersion.equals(that.getLastAppliedServerVersion()))
          && ((this.syncToken == null) ? (that.getSyncToken() == null) : this.syncToken.equals(that.getSyncToken()))
          && ((this.cursor == null) ? (that.getCursor() == null) : this.cursor.equals(that.getCursor()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.lastAppliedServerVersion.hashCode();
    h *= 1000003;
    // A null field contributes 0 to the hash, which keeps it consistent with equals treating two
    // nulls as equal.
    h ^= (syncToken == null) ? 0 : this.syncToken.hashCode();
    h *= 1000003;
    h ^= (cursor == null) ? 0 : this.cursor.hashCode();
    return h;
  }
}
