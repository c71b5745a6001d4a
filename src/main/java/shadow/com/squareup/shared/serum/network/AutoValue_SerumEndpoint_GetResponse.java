/*
 * Holds an immutable get response made of the server version, a required change set, an optional
 * cursor, an optional sync token and a flag to sync again at once. The SerumEndpoint.GetResponse
 * factories fill in only one of cursor or sync token and pass null for the other. equals and
 * hashCode cover all five fields, with null-aware handling for the two strings.
 */
package shadow.com.squareup.shared.serum.network;

import androidx.annotation.Nullable;

final class AutoValue_SerumEndpoint_GetResponse extends SerumEndpoint.GetResponse {

  /**
   * A primitive long, so there is no null to reject, unlike objectChangeSet.
   */
  private final long currentServerVersion;

  private final ObjectChangeSet objectChangeSet;

  private final String cursor;

  private final String syncToken;

  private final boolean shouldSyncAgainImmediately;

  AutoValue_SerumEndpoint_GetResponse(
      long currentServerVersion,
      ObjectChangeSet objectChangeSet,
      @Nullable String cursor,
      @Nullable String syncToken,
      boolean shouldSyncAgainImmediately) {
    this.currentServerVersion = currentServerVersion;
    // The change set is the only reference field that must be non-null; equals and hashCode rely
    // on this.
    if (objectChangeSet == null) {
      throw new NullPointerException("Null objectChangeSet");
    }
    this.objectChangeSet = objectChangeSet;
    // Either string may be null; createForCursor always passes a null sync token and false for the
    // flag, and createForToken always passes a null cursor.
    this.cursor = cursor;
    this.syncToken = syncToken;
    this.shouldSyncAgainImmediately = shouldSyncAgainImmediately;
  }

  @Override
  public long getCurrentServerVersion() {
    return currentServerVersion;
  }

  @Override
  public ObjectChangeSet getObjectChangeSet() {
    return objectChangeSet;
  }

  @Nullable
  @Override
  public String getCursor() {
    return cursor;
  }

  @Nullable
  @Override
  public String getSyncToken() {
    return syncToken;
  }

  @Override
  public boolean getShouldSyncAgainImmediately() {
    return shouldSyncAgainImmediately;
  }

  @Override
  public String toString() {
    return "GetResponse{"
        + "currentServerVersion=" + currentServerVersion + ", "
        + "objectChangeSet=" + objectChangeSet + ", "
        + "cursor=" + cursor + ", "
        + "syncToken=" + syncToken + ", "
        + "shouldSyncAgainImmediately=" + shouldSyncAgainImmediately
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SerumEndpoint.GetResponse) {
      SerumEndpoint.GetResponse that = (SerumEndpoint.GetResponse) o;
      // The version and the flag are compared by value, the change set with its own equals, and
      // the strings null-safely.
      return (this.currentServerVersion == that.getCurrentServerVersion())
          && (this.objectChangeSet.equals(that.getObjectChangeSet()))
          && ((this.cursor == null) ? (that.getCursor() == null) : this.cursor.equals(that.getCursor()))
          && ((this.syncToken == null) ? (that.getSyncToken() == null) : this.syncToken.equals(that.getSyncToken()))
          && (this.shouldSyncAgainImmediately == that.getShouldSyncAgainImmediately());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit version into 32 bits by xoring its high and low halves; for example,
    // 4294967301 (2^32 + 5) has a high half of 1 and a low half of 5, so the result is 4.
    h ^= (int) ((currentServerVersion >>> 32) ^ currentServerVersion);
    h *= 1000003;
    h ^= this.objectChangeSet.hashCode();
    h *= 1000003;
    h ^= (cursor == null) ? 0 : this.cursor.hashCode();
    h *= 1000003;
    h ^= (syncToken == null) ? 0 : this.syncToken.hashCode();
    h *= 1000003;
    // Uses the same constants as Boolean.hashCode: 1231 for true and 1237 for false.
    h ^= shouldSyncAgainImmediately ? 1231 : 1237;
    return h;
  }
}
