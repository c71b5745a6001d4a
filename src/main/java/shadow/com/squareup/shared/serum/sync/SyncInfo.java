/*
 * Immutable snapshot of sync state read from storage: the lock state, the rebuild flag, each
 * service's metadata and the pending writes. It also decides from that metadata whether any
 * endpoint needs a sync.
 */
package shadow.com.squareup.shared.serum.sync;

import com.google.auto.value.AutoValue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shadow.com.squareup.shared.serum.logging.SharedLogger;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;
import shadow.com.squareup.shared.utils.ElapsedTime;
import shadow.com.squareup.shared.utils.TimeUtils;

/**
 * AutoValue generates equals over all four properties, so two snapshots are equal only when every
 * field matches.
 */
@AutoValue
abstract class SyncInfo {
  static SyncInfo create(boolean isSyncLocked, boolean isRequiresSyntheticTableRebuild,
      Map<String, SyncServiceMetaData> allServiceMetadata, List<SerumEndpoint.PutRequest> putRequests) {
    return new AutoValue_SyncInfo(isSyncLocked, isRequiresSyntheticTableRebuild, allServiceMetadata,
        putRequests);
  }

  abstract boolean isSyncLocked();
  abstract boolean isRequiresSyntheticTableRebuild();
  abstract Map<String, SyncServiceMetaData> allServiceMetadata();
  abstract List<SerumEndpoint.PutRequest> getPutRequests();

  /**
   * Returns true at the first endpoint that needs a sync. It returns false only when every
   * endpoint is fresh, including when the set is empty. Each endpoint's service name must have
   * metadata, because the lookup result is dereferenced.
   */
  boolean isSyncRequired(ElapsedTime maxAge, Set<SerumEndpoint> endpoints) {
    for (SerumEndpoint endpoint : endpoints) {
      SyncServiceMetaData metaData = allServiceMetadata().get(endpoint.serviceName());
      boolean syncRequired = shouldSyncWithServer(maxAge, metaData.lastSyncTimestamp(),
          metaData.isVersionSyncIncomplete());
      if (syncRequired) {
        return true;
      }
    }
    return false;
  }

  /**
   * The order of the checks matters. An unfinished version sync always syncs, then a missing
   * timestamp, then a timestamp in the future, and only then the age. For example, with maxAge at
   * 10 minutes, a sync 4 minutes ago gives false and one 15 minutes ago gives true.
   */
  private boolean shouldSyncWithServer(ElapsedTime maxAge, Date lastSync,
      boolean isVersionSyncIncomplete) {
    if (isVersionSyncIncomplete) {
      return true;
    }
    Date currentTimestamp = new Date();
    if (lastSync == null) {
      SharedLogger.Logger.debug("Serum: No last-sync timestamp. Proceeding to sync.");
      return true;
    } else if (currentTimestamp.before(lastSync)) {
      SharedLogger.Logger.debug("Serum: last-sync timestamp is *after* the current time! Ignoring "
          + "timestamp and syncing.");
      return true;
    }
    ElapsedTime timeElapsed = TimeUtils.getElapsedTime(lastSync, currentTimestamp);
    if (maxAge.isGreaterThan(timeElapsed)) {
      SharedLogger.Logger.debug("Serum: Aborting sync request; last-sync timestamp within max "
          + "age.");
      return false;
    }
    SharedLogger.Logger.debug("Serum: Last sync happened too long ago, syncing.");
    return true;
  }
}
