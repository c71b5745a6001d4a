package shadow.com.squareup.shared.serum.network;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import io.reactivex.Completable;
import io.reactivex.Single;

/** The SerumEndpoint handles communication with the server. */
public interface SerumEndpoint {
  /** Performs get requests to sync. */
  Single<GetResponse> get(GetRequest getRequest);

  /** Performs update requests. */
  @StrictOrder
  Completable put(PutRequest putRequest);

  /** Creates a session to perform updates. */
  Single<CreateSessionResponse> createSession();

  /** Returns whether the service is read only. */
  boolean readOnly();

  /** Returns service name. */
  String serviceName();

  /** Returns if session should be created. */
  boolean shouldCreateSession();

  /** Marks calls whose requests must be handled in strict order. */
  @interface StrictOrder {}

  /** The response to get() API call. */
  @AutoValue
  abstract class GetResponse {
    /** Create a GetResponse for cursor. */
    public static GetResponse createForCursor(
        long currentServerVersion, ObjectChangeSet objectChangeSet, @Nullable String cursor) {
      // The constructor takes the cursor before the sync token; both are nullable strings, so
      // swapping them still compiles. Cursor responses never ask to sync again immediately.
      return new AutoValue_SerumEndpoint_GetResponse(
          currentServerVersion, objectChangeSet, cursor, null, false);
    }

    /** Create a GetResponse for token. */
    public static GetResponse createForToken(
        long currentServerVersion,
        ObjectChangeSet objectChangeSet,
        @Nullable String syncToken,
        boolean shouldSyncAgainImmediately) {
      // Token responses always have a null cursor, so hasCursor() is false for them.
      return new AutoValue_SerumEndpoint_GetResponse(
          currentServerVersion, objectChangeSet, null, syncToken, shouldSyncAgainImmediately);
    }

    /** The current version on the server. */
    public abstract long getCurrentServerVersion();

    /** Whether or not to sync again immediately. */
    public abstract boolean getShouldSyncAgainImmediately();

    /** Whether or not this response has a cursor. */
    public boolean hasCursor() {
      // True only for responses built with a non-null cursor; an empty string still counts as a
      // cursor.
      return getCursor() != null;
    }

    /** The objects that have changed. */
    public abstract ObjectChangeSet getObjectChangeSet();

    /** The cursor returned by the get call. */
    @Nullable
    public abstract String getCursor();

    /** The sync token returned by the get call. */
    @Nullable
    public abstract String getSyncToken();
  }

  /** The response to createSession() API call. */
  @AutoValue
  abstract class CreateSessionResponse {
    /** Creates a new CreateSessionResponse. */
    public static CreateSessionResponse create(long sessionId) {
      return new AutoValue_SerumEndpoint_CreateSessionResponse(sessionId);
    }

    /** A unique number representing this session. */
    public abstract long getSessionId();
  }

  /** The request for get() API call. */
  @AutoValue
  abstract class GetRequest {
    /** The last server version that has been applied. */
    public abstract Long getLastAppliedServerVersion();

    /** The sync token to request changes with. */
    @Nullable
    public abstract String getSyncToken();

    /** The cursor to request changes with. */
    @Nullable
    public abstract String getCursor();

    /** Creates a new GetRequest. */
    public static GetRequest create(Long lastAppliedServerVersion,
        @Nullable String syncToken,
        @Nullable String cursor) {
      // Argument order here is version, sync token, cursor, unlike the response constructor. A
      // null version throws NullPointerException.
      return new AutoValue_SerumEndpoint_GetRequest(lastAppliedServerVersion, syncToken, cursor);
    }
  }

  /** The request for put() API call. */
  @AutoValue
  abstract class PutRequest {
    /** The state of the writable session. */
    public abstract WritableSessionState getWritableSessionState();

    /** A list of objects changed to send to the server. */
    public abstract ObjectChangeSet getObjectChangeSet();

    /** Creates a new PutRequest. */
    public static PutRequest create(
        WritableSessionState writableSessionState, ObjectChangeSet objectChangeSet) {
      // Pairs the change set with the session id and sequence number it is sent under.
      return new AutoValue_SerumEndpoint_PutRequest(writableSessionState, objectChangeSet);
    }
  }
}
