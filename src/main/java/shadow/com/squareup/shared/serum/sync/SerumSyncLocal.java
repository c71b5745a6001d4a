/*
 * Wraps the sync database behind two guards, a set of held locks and a flag that marks an open
 * version sync. A version sync is opened by beginVersionSync, fed by applyVersionBatch and closed
 * by endVersionSync, and only those two sync steps reach the database through
 * getSyncDatabaseInSync. Every other database call goes through getSyncDatabase, which throws
 * while a version sync is open. While any lock is held, beginVersionSync declines, and applying a
 * batch or ending a sync throws. Neither the set nor the flag is synchronized.
 */
package shadow.com.squareup.shared.serum.sync;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.logging.SharedLogger;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.network.WritableSessionState;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.serum.storage.SyncDatabase;
import shadow.com.squareup.shared.serum.storage.SyncDatabaseProvider;
import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;

/**
 * Access to the {@link SyncDatabase} object held by Serum. Only access this object on the
 * file thread.
 */
@SyncClientScope
class SerumSyncLocal {

  private final SyncDatabaseProvider syncDatabaseProvider;

  /**
   * Held locks, compared by equality; adding the same lock twice keeps one entry, so a single
   * unlock releases it.
   */
  private final Set<Object> locks = new LinkedHashSet<>();

  /**
   * Set only after the database accepts beginVersionSync, and cleared by endVersionSync.
   */
  private boolean versionSyncInProgress;

  @Inject public SerumSyncLocal(SyncDatabaseProvider syncDatabaseProvider) {
    this.syncDatabaseProvider = syncDatabaseProvider;
  }

  /**
   * Returns false without touching the database when locked, and false when the database declines.
   * Only a true result obliges the caller to apply batches and then call endVersionSync.
   */
  boolean beginVersionSync(String serviceName, long serverVersion, String syncToken) {
    if (locked()) {
      SharedLogger.Logger.debug("Serum: Ignoring apply server version. Serum is locked.");
      return false;
    }
    SyncDatabase syncDatabase = getSyncDatabase();
    if (syncDatabase.beginVersionSync(serviceName, serverVersion, syncToken)) {
      assertNoVersionSyncInProgress();
      versionSyncInProgress = true;
      SharedLogger.Logger.debug("Serum: Applying server version %s.", serverVersion);
      return true;
    }
    return false;
  }

  /**
   * Takes the current time as the sync's timestamp. The in-sync check inside getSyncDatabaseInSync
   * runs before the database write, so ending without an open sync throws and writes nothing.
   * Clearing the flag reopens the non-sync methods.
   */
  void endVersionSync(String service, long serverVersion, String syncToken, boolean isComplete) {
    if (locked()) {
      throw new IllegalStateException("endVersionSync() must not be called when Serum is locked.");
    }
    SyncDatabase syncDatabase = getSyncDatabaseInSync();
    syncDatabase.endVersionSync(service, serverVersion, syncToken, isComplete, new Date());
    assertVersionSyncInProgress();
    versionSyncInProgress = false;
    SharedLogger.Logger.debug("Serum: End applying server version %s.", serverVersion);
  }

  /**
   * Needs an open version sync; the log reports the write and delete counts before the batch is
   * applied.
   */
  void applyVersionBatch(List<ModelObjectKey<?>> deleteFromStorage,
      List<ModelObject<?>> writeToStorage) {
    if (locked()) {
      throw new IllegalStateException("applyVersionBatch() must not be called when Serum is locked.");
    }
    SharedLogger.Logger.debug("Serum: Applying a batch of updates: %s writes, %s deletes",
        writeToStorage.size(), deleteFromStorage.size());
    SyncDatabase syncDatabase = getSyncDatabaseInSync();
    syncDatabase.applyVersionBatch(deleteFromStorage, writeToStorage);
  }

  /**
   * Lets an error path tell whether an open version sync still has to be ended.
   */
  boolean isVersionSyncInProgress() {
    return versionSyncInProgress;
  }

  /**
   * False for an unknown service name or one with no last-sync timestamp. Like every read here, it
   * throws during a version sync.
   */
  boolean hasAppliedServerVersion(final String serviceName) {
    SyncServiceMetaData serviceMetaData = readAllServiceMetaData().get(serviceName);
    return (serviceMetaData != null) && (serviceMetaData.lastSyncTimestamp() != null);
  }

  void assertNoVersionSyncInProgress() {
    if (versionSyncInProgress) {
      throw new IllegalStateException(
          "Serum sync in progress. No non-sync related operations on SyncDatabase is allowed.");
    }
  }

  Map<String, SyncServiceMetaData> readAllServiceMetaData() {
    return getSyncDatabase().readAllServiceMetadata();
  }

  void initializeServiceMetadata(Set<String> serviceNames) {
    getSyncDatabase().initializeServiceMetadata(serviceNames);
  }

  void writeSessionId(String service, long sessionId) {
    SharedLogger.Logger.debug("Serum: Writing session ID to storage.");
    getSyncDatabase().writeSessionId(service, sessionId);
  }

  List<SerumEndpoint.PutRequest> readPendingWriteRequests() {
    return getSyncDatabase().readPendingWriteRequests();
  }

  void deletePendingWriteRequest(
      @SuppressWarnings("TypeMayBeWeakened") WritableSessionState queueWritableSessionHolder) {
    SyncDatabase syncDatabase = getSyncDatabase();
    syncDatabase.deletePendingWriteRequest(queueWritableSessionHolder);
  }

  /**
   * Adds {@code lock} to the held locks.
   */
  <T> T lock(T lock) {
    locks.add(lock);
    SharedLogger.Logger.debug("Serum now has %d locks", locks.size());
    return lock;
  }

  /**
   * Removes a held lock; throws if it was already released. Once all locks are released, Serum
   * writes may be resumed.
   */
  <T> T unlock(T lock) {
    // A lock released twice fails here, so a double release is not silently accepted.
    if (!locks.contains(lock)) {
      throw new IllegalStateException("Lock already released.");
    }
    locks.remove(lock);
    SharedLogger.Logger.debug("Serum now has %d locks", locks.size());
    return lock;
  }

  /**
   * Locked while at least one lock is held; an empty set means unlocked.
   */
  boolean locked() {
    return !locks.isEmpty();
  }

  void resetAndThrow(final String failedAction, final Exception failure) {
    syncDatabaseProvider.resetAndThrow(failedAction, failure);
  }

  boolean requiresSyntheticTableRebuild() {
    SyncDatabase syncDatabase = getSyncDatabase();
    return syncDatabase.requiresSyntheticTableRebuild();
  }

  void buildSyntheticTablesFromLocal() {
    SyncDatabase syncDatabase = getSyncDatabase();
    syncDatabase.rebuildSyntheticTables();
  }

  /**
   * Gate for every non-sync database access.
   */
  private SyncDatabase getSyncDatabase() {
    assertNoVersionSyncInProgress();
    return syncDatabaseProvider.get();
  }

  /**
   * Gate for the sync-only steps.
   */
  private SyncDatabase getSyncDatabaseInSync() {
    assertVersionSyncInProgress();
    return syncDatabaseProvider.get();
  }

  private void assertVersionSyncInProgress() {
    if (!versionSyncInProgress) {
      throw new IllegalStateException(
          "No Serum sync in progress. No sync-related operations on SyncDatabase is allowed.");
    }
  }
}
