/*
 * Builds a SyncInfo snapshot on the file scheduler from the database behind SerumSyncLocal. The
 * constructor collects the endpoints' service names once. On a read, an empty metadata table is
 * first filled for those names, and the stored keys must then match them exactly. Pending writes
 * are read only when the writable service already has a session id.
 */
package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.concurrency.FileThread;
import shadow.com.squareup.shared.serum.concurrency.ThreadsEnforcer;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;

/**
 * Reads Serum's current sync state from local storage on the file thread: whether sync is
 * locked, the metadata of each service and the pending write requests.
 */
public class SyncInfoRepository {

  private final Scheduler fileScheduler;
  private final SerumSyncLocal serumSyncLocal;
  /**
   * Kept in endpoint order; a repeated name collapses to one entry.
   */
  private final Set<String> serviceNames;
  private final ThreadsEnforcer threadsEnforcer;
  /**
   * Null when no endpoint is writable.
   */
  private final @Nullable String writableServiceName;

  @Inject public SyncInfoRepository(@FileThread Scheduler fileScheduler,
      Set<SerumEndpoint> endpoints,
      SerumSyncLocal serumSyncLocal,
      ThreadsEnforcer threadsEnforcer,
      @Nullable @WritableServiceName String writableServiceName) {
    this.fileScheduler = fileScheduler;
    this.serumSyncLocal = serumSyncLocal;
    this.threadsEnforcer = threadsEnforcer;
    this.writableServiceName = writableServiceName;

    this.serviceNames = new LinkedHashSet<>();
    for (SerumEndpoint endpoint : endpoints) {
      serviceNames.add(endpoint.serviceName());
    }
  }

  Single<SyncInfo> readSyncInfo() {
    // subscribeOn moves the whole map step, including its database reads, onto the file scheduler.
    // Nothing is read until the result is subscribed.
    return Single.just(serumSyncLocal).map(this::createSyncInfo).subscribeOn(fileScheduler);
  }

  private SyncInfo createSyncInfo(SerumSyncLocal syncLocal) {
    threadsEnforcer.enforceFileThread(
        "Cannot read sync info from outside of file I/O thread.");
    boolean locked = syncLocal.locked();
    boolean requiresSyntheticTableRebuild = syncLocal.requiresSyntheticTableRebuild();
    Map<String, SyncServiceMetaData> rawMetadata = syncLocal.readAllServiceMetaData();

    Map<String, SyncServiceMetaData> allMetadata;
    if (rawMetadata.isEmpty()) { // No metadata stored yet; initialize it for all services.
      syncLocal.initializeServiceMetadata(serviceNames);
      // Reads the table again so the snapshot holds the rows as stored.
      allMetadata = syncLocal.readAllServiceMetaData();
    } else {
      allMetadata = rawMetadata;
    }

    Set<String> currentKeys = allMetadata.keySet();
    // Set equality ignores order, so only a missing or extra name fails. For example, services {a,
    // b} against a table holding {a} throws.
    if (!(allMetadata.keySet().equals(serviceNames))) {
      throw new AssertionError(currentKeys + " in the metadata table doesn't match " + serviceNames);
    }

    List<SerumEndpoint.PutRequest> putRequests = Collections.emptyList();

    // Only prepare put requests for the writable endpoint.
    SyncServiceMetaData writableMetaData = allMetadata.get(writableServiceName);
    // Null when there is no writable service or no stored metadata for it, which leaves the put
    // list empty.
    if (writableMetaData != null) {
      // Without a session id, pending writes are not read.
      boolean writable = writableMetaData.sessionId() != null;
      if (writable) {
        putRequests = syncLocal.readPendingWriteRequests();
      }
    }

    return SyncInfo.create(locked, requiresSyntheticTableRebuild, allMetadata, putRequests);
  }
}
