package shadow.com.squareup.shared.serum.network;

import com.google.auto.value.AutoValue;

/** The state of a writable session, sent along with updates. */
@AutoValue
public abstract class WritableSessionState {
  /** The ID of the session. */
  public abstract long getSessionId();

  /** The sequence number of this message within the session. */
  public abstract long getSeq();

  /** Creates a new WritableSessionState. */
  public static WritableSessionState create(long sessionId, long seq) {
    // Both arguments are longs, so swapping session id and sequence number compiles silently.
    return new AutoValue_WritableSessionState(sessionId, seq);
  }
}
