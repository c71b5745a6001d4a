/*
 * Implements the local read/write handle over the sync database. Every read goes through
 * getSyncDatabase, which first asserts that no version sync is in progress. A write becomes a put
 * request tagged with the writable service's session id and sequence number, then is written and
 * enqueued in one database call. If the injected writable service name is null, canWrite is false
 * and any non-empty write throws.
 */
package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.model.ModelObjectType;
import shadow.com.squareup.shared.serum.network.ObjectChangeSet;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.network.WritableSessionState;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.serum.storage.SyncDatabase;
import shadow.com.squareup.shared.serum.storage.SyncDatabaseProvider;
import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;

/**
 * An implementation of {@link SyncClient.Local}.
 *
 * <p>Intended usage is to create one instance of this per {@link SyncClient} instance which is the
 * result of dependency injection.
 *
 * <p>NOTE: This implementation asserts the requirements described in the javadoc of
 * {@link SyncClient.Local} and throws exceptions on incorrect usage.
 */
@SyncClientScope
public final class RealSyncClientLocal implements SyncClient.Local {
  private final SyncDatabaseProvider syncDatabaseProvider;
  private final SerumSyncLocal serumSyncLocal;
  private final String writableServiceName;

  @Inject RealSyncClientLocal(SyncDatabaseProvider syncDatabaseProvider,
      SerumSyncLocal serumSyncLocal, @Nullable @WritableServiceName String writableServiceName) {
    this.syncDatabaseProvider = syncDatabaseProvider;
    this.serumSyncLocal = serumSyncLocal;
    this.writableServiceName = writableServiceName;
  }

  @Override public <T extends ModelObject<?>> T findById(Class<T> type, String id) {
    return getSyncDatabase().readById(type, id);
  }

  @Override public <T extends ModelObject<?>> T findByIdOrNull(Class<T> type, String id) {
    return getSyncDatabase().readByIdOrNull(type, id);
  }

  @Override public <T extends ModelObject<?>> List<T> findAllByType(Class<T> type) {
    return getSyncDatabase().readAndParseAll(type);
  }

  @Override public <T extends ModelObject<?>> List<T> findAllByType(ModelObjectType<?> modelType) {
    return getSyncDatabase().readAndParseAll(modelType);
  }

  @Override public boolean hasAppliedServerVersion(String serviceName) {
    return serumSyncLocal.hasAppliedServerVersion(serviceName);
  }

  @Override public void write(Collection<? extends ModelObject<?>> updated,
      Collection<ModelObjectKey<?>> deleted) {
    // Only updated is defaulted when null; deleted must be non-null because isEmpty is called on
    // it next.
    if (updated == null) {
      updated = Collections.emptyList();
    }

    // An empty change returns before the endpoint and readiness checks, so it succeeds even when
    // nothing is writable.
    if (updated.isEmpty() && deleted.isEmpty()) {
      return;
    }

    // Misuse is reported as AssertionError, which is an Error, not an Exception.
    if (!hasWritableEndpoint()) {
      throw new AssertionError("No serum endpoint can update items.");
    }

    if (!canWrite()) {
      throw new AssertionError("Serum store is not ready to write.");
    }

    // The session state is fetched first, which advances the stored sequence. Both collections are
    // copied into new lists for the change set.
    SerumEndpoint.PutRequest request = SerumEndpoint.PutRequest.create(getNextSessionStateOrThrow(),
        ObjectChangeSet.create(new ArrayList<>(updated), new ArrayList<>(deleted)));
    getSyncDatabase().writeAndEnqueue(request);
  }

  @Override public boolean canWrite() {
    if (!hasWritableEndpoint()) {
      return false;
    }
    SyncServiceMetaData writableMetaData = readWritableServiceMetaData();
    // Writing requires a metadata entry for the writable service and a non-null session id in it.
    return writableMetaData != null
        && writableMetaData.sessionId() != null;
  }

  //region private utils

  private SyncDatabase getSyncDatabase() {
    // Every database access passes through this assertion, including the metadata and sequence
    // calls made during write.
    serumSyncLocal.assertNoVersionSyncInProgress();
    return syncDatabaseProvider.get();
  }

  /** Whether or not one of the Serum services is writable. */
  private boolean hasWritableEndpoint() {
    return writableServiceName != null;
  }

  private WritableSessionState getNextSessionStateOrThrow() {
    SyncServiceMetaData writableMetaData = readWritableServiceMetaData();
    // A missing metadata entry and a missing session id both end in the same
    // IllegalStateException.
    Long sessionId = writableMetaData == null ? null : writableMetaData.sessionId();
    if (sessionId == null) {
      throw new IllegalStateException("No Serum session ID.");
    }

    long nextSequence = writableMetaData.sequence();
    // The stored sequence is the one to use now; the next value is saved for the following write.
    // For example, stored 7 makes this request use 7 and stores 8.
    getSyncDatabase().writeClientStateSeq(writableServiceName, nextSequence + 1);

    return WritableSessionState.create(sessionId, nextSequence);
  }

  private SyncServiceMetaData readWritableServiceMetaData() {
    // The metadata map is keyed by service name; an absent name yields null, which callers treat
    // as not ready.
    return (SyncServiceMetaData) getSyncDatabase().readAllServiceMetadata().get(writableServiceName);
  }

  //endregion
}
