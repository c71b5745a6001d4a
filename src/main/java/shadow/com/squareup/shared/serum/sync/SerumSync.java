package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.concurrency.FileThread;
import shadow.com.squareup.shared.serum.concurrency.MainThread;
import shadow.com.squareup.shared.serum.concurrency.ThreadsEnforcer;
import shadow.com.squareup.shared.serum.logging.SharedLogger;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.network.ObjectChangeSet;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.network.WritableSessionState;
import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;
import shadow.com.squareup.shared.serum.util.Pair;
import shadow.com.squareup.shared.utils.ElapsedTime;

/**
 * Coordinates syncs from the server endpoints to local storage. Syncs started with the same
 * {@link SyncInfo} while one is already in progress join the running sync.
 */
public class SerumSync {
  private final Scheduler fileScheduler;
  private final Scheduler mainScheduler;
  private final ThreadsEnforcer threadsEnforcer;
  private final SyncInfoRepository syncInfoRepository;
  private final SerumSyncLocal serumSyncLocal;
  private final Set<SerumEndpoint> endpoints;
  /**
   * Insertion-ordered. It is only added to and searched on the main thread; joinOrRunSync enforces
   * that.
   */
  private final Set<SyncSession> syncInProgress = new LinkedHashSet<>();

  @Inject public SerumSync(@FileThread Scheduler fileScheduler,
      @MainThread Scheduler mainScheduler,
      ThreadsEnforcer threadsEnforcer,
      SyncInfoRepository syncInfoRepository,
      SerumSyncLocal serumSyncLocal,
      Set<SerumEndpoint> endpoints) {
    this.fileScheduler = fileScheduler;
    this.mainScheduler = mainScheduler;
    this.threadsEnforcer = threadsEnforcer;
    this.syncInfoRepository = syncInfoRepository;
    this.serumSyncLocal = serumSyncLocal;
    this.endpoints = endpoints;
  }

  /**
   * Rebuilds synthetic tables if necessary.
   */
  public Completable init() {
    return syncInfoRepository.readSyncInfo() //
        .doOnSuccess(syncInfo -> {
          // After a rebuild the flag is checked again, so init() fails instead of continuing with
          // tables that still need rebuilding.
          if (syncInfo.isRequiresSyntheticTableRebuild()) {
            serumSyncLocal.buildSyntheticTablesFromLocal();
            if (serumSyncLocal.requiresSyntheticTableRebuild()) {
              throw new IllegalStateException(
                  "SyncDatabase still requires synthetic table rebuild after attempting rebuild.");
            }
          }
        })
        .observeOn(mainScheduler)
        .toCompletable();
  }

  /**
   * Similar to {@link #sync()}, this method performs a full sync from all endpoints. However, no
   * sync is started if every endpoint synced successfully within {@code maxAge}.
   *
   * If a sync with the same sync info is already in progress, the running sync is joined.
   */
  public Observable<SyncState> foregroundSync(final ElapsedTime maxAge) {
    return syncInfoRepository.readSyncInfo() //
        .observeOn(mainScheduler)
        .flatMapObservable(syncInfo -> {
          // While any lock is held, callers get an immediate SYNC_COMPLETE and no sync is started
          // or joined.
          if (syncInfo.isSyncLocked()) {
            return Observable.just(SyncState.SYNC_COMPLETE);
          }
          // The freshness check runs only after the lock check. A single stale or incomplete
          // endpoint makes the whole sync run.
          if (!syncInfo.isSyncRequired(maxAge, endpoints)) {
            return Observable.just(SyncState.SYNC_COMPLETE);
          }

          return joinOrRunSync(syncInfo);
        });
  }

  /**
   * Full sync from all endpoints.
   *
   * Returns an Observable that emits when the sync progresses and completes. If a sync with the
   * same sync info is already in progress, all callers receive the same stream of updates.
   * While sync is locked, no sync is started.
   */
  public Observable<SyncState> sync() {
    return syncInfoRepository.readSyncInfo() //
        .observeOn(mainScheduler)
        .flatMapObservable(syncInfo -> {
          if (syncInfo.isSyncLocked()) {
            return Observable.just(SyncState.SYNC_COMPLETE);
          }

          return joinOrRunSync(syncInfo);
        });
  }

  /**
   * Emits a lock. While any lock is held, syncs do not apply server changes to the local store.
   */
  Single<SerumSyncLock> preventSync() {
    // The lock is added on the file scheduler and emitted on the main scheduler.
    return serumSyncLocal() //
        .map(serum -> {
          SerumSyncLock lock = new SerumSyncLock();
          SharedLogger.Logger.debug("Locking serum with lock %h", lock);
          return serum.lock(lock);
        })
        .observeOn(mainScheduler);
  }

  /**
   * Unlock so that Serum can write to local database again. This needs to be called after
   * {@link #preventSync} to prevent Serum from being locked permanently.
   */
  Completable releaseSyncLock(final SerumSyncLock syncLock) {
    // die() runs when this method is called, even if the returned Completable is never subscribed.
    // The removal itself happens only on subscription.
    syncLock.die();
    return serumSyncLocal() //
        .map(serum -> serum.unlock(syncLock))
        .doOnSuccess(unlockedSerumLock -> {
          SharedLogger.Logger.debug("Released serum lock %h", unlockedSerumLock);
        })
        .observeOn(mainScheduler)
        .toCompletable();
  }

  private Observable<SyncState> joinOrRunSync(final SyncInfo syncInfo) {
    threadsEnforcer.enforceMainThread();

    @Nullable SyncSession syncSession = findSessionToJoin(syncInfo);

    // Joining needs an equal SyncInfo, which covers the lock flag, metadata and pending puts. Any
    // difference starts a separate session.
    return (syncSession == null) ? createNewSyncSession(syncInfo) : syncSession.getSyncState();
  }

  @Nullable private SyncSession findSessionToJoin(SyncInfo syncInfo) {
    for (SyncSession syncSession : syncInProgress) {
      if (syncSession.getSyncInfo().equals(syncInfo)) {
        SharedLogger.Logger.debug("Serum: SyncInfo already in progress joining existing subject.");
        return syncSession;
      }
    }
    return null;
  }

  private Observable<SyncState> createNewSyncSession(SyncInfo syncInfo) {
    SyncSession newSyncSession = SyncSession.create(syncInfo);
    // The session is registered before anyone subscribes, so callers arriving meanwhile on the
    // main thread join it.
    syncInProgress.add(newSyncSession);
    Observable<SyncState> syncStateObservable = internalSync(newSyncSession);

    // doOnSubscribe runs for each subscriber of this returned stream. Callers that join get
    // getSyncState() directly and do not pass through here.
    return newSyncSession.getSyncState().doOnSubscribe(disposable -> {
      // Start the observable here.
      newSyncSession.start(syncStateObservable);
    });
  }

  private Observable<SyncState> internalSync(final SyncSession syncSession) {
    threadsEnforcer.enforceMainThread();

    List<Observable<SyncState>> endpointSyncs = new ArrayList<>();
    for (SerumEndpoint endpoint : endpoints) {
      endpointSyncs.add(prepareSyncForEndpoint(endpoint, syncSession));
    }

    // concat syncs endpoints one after another in set order. any() stops at the first
    // SYNC_CONTINUE, so the remaining endpoints run in the next pass instead.
    return Observable.concat(endpointSyncs) //
        .any(result -> result == SyncState.SYNC_CONTINUE) //
        .doOnSuccess(shouldContinue -> {
          if (shouldContinue) {
            syncSession.continueSyncing();
          } else {
            syncSession.finishedSyncing();
          }
        }) //
        .flatMapObservable(shouldContinue -> {
          if (shouldContinue) {
            // SyncInfo is read again so the next pass uses the sync tokens and versions just
            // written.
            return syncInfoRepository.readSyncInfo() //
                .flatMapObservable(syncInfo -> {
                  syncSession.updateSyncInfo(syncInfo);
                  return internalSync(syncSession);
                });
          }
          return Observable.just(SyncState.SYNC_COMPLETE);
        }) //
        .filter(syncState -> syncState == SyncState.SYNC_COMPLETE)
        .take(1) //
        .doOnError(syncSession::finishedWithError) //
        .doOnTerminate(() -> syncInProgress.remove(syncSession)) //
        // A failed sync is still reported as complete.
        .onErrorReturnItem(SyncState.SYNC_COMPLETE);
  }

  /**
   * For a given {@link SerumEndpoint}, perform the corresponding sync steps based on the metadata
   * from {@link SyncInfo}.
   */
  private Observable<SyncState> prepareSyncForEndpoint(SerumEndpoint endpoint,
      final SyncSession syncSession) {
    threadsEnforcer.enforceMainThread();

    List<Observable<SyncState>> syncObservables = new ArrayList<>();
    SyncInfo syncInfo = syncSession.getSyncInfo();

    // Non-null because SyncInfoRepository asserts that the metadata keys equal the endpoint
    // service names.
    SyncServiceMetaData metaData = syncInfo.allServiceMetadata().get(endpoint.serviceName());
    boolean sessionIdRead = metaData.sessionId() != null;

    // Pending writes are only sent for a writable endpoint with a session; otherwise a session
    // may be created.
    if (endpoint.readOnly() || !sessionIdRead) {
      if (endpoint.shouldCreateSession()) {
        Observable<SyncState> sessionCreationFlow = endpoint.createSession()
            .flatMap(response -> serumSyncLocal().doOnSuccess(
                serum -> serum.writeSessionId(endpoint.serviceName(), response.getSessionId())))
            .flatMapObservable(syncLocal -> Observable.just(SyncState.SYNC_COMPLETE));

        syncObservables.add(sessionCreationFlow);
      }
    } else {
      for (SerumEndpoint.PutRequest putRequest : syncInfo.getPutRequests()) {
        WritableSessionState writableSessionState = putRequest.getWritableSessionState();

        Observable<SyncState> putObservable =
            endpoint.put(putRequest)
                .andThen(serumSyncLocal().doOnSuccess(
                    serum -> serum.deletePendingWriteRequest(writableSessionState)))
                .flatMapObservable(syncLocal -> Observable.just(SyncState.SYNC_COMPLETE));

        syncObservables.add(putObservable);
      }
    }

    // Regardless of the type of endpoint, send a read request for data changes from the server.
    syncObservables.add(
        sendGetRequest(endpoint, syncInfo, null, true, 0L));

    // Session creation or puts run concurrently with the read. cache() makes the work run once
    // however many times this stream is subscribed.
    return Observable.merge(syncObservables).cache();
  }

  private Observable<SyncState> sendGetRequest(SerumEndpoint serumEndpoint,
      SyncInfo syncInfo,
      String paginationCursor,
      boolean isFirstRequest,
      long maxServerVersionOfReceivedResponses) {
    // Each page starts on the main thread. The response is applied on the file thread.
    return Single.just(serumEndpoint) //
        .observeOn(mainScheduler)
        .map(endpoint -> {
          SyncServiceMetaData syncServiceMetaData =
              syncInfo.allServiceMetadata().get(endpoint.serviceName());
          return new Pair<>(serumEndpoint, syncServiceMetaData);
        })
        .flatMap(endpointWithMetadata -> {
          // Send a request to the endpoint with the sync token from the DB.
          SerumEndpoint endpoint = endpointWithMetadata.first;
          SyncServiceMetaData syncServiceMetaData = endpointWithMetadata.second;
          SerumEndpoint.GetRequest getRequest =
              SerumEndpoint.GetRequest.create(syncServiceMetaData.appliedServerVersion(),
                  syncServiceMetaData.syncToken(),
                  paginationCursor);
          return endpoint.get(getRequest);
        })
        .observeOn(fileScheduler)
        .flatMapObservable(getResponse -> {
          threadsEnforcer.enforceFileThread(
              "Writes a sync batch into DB on the file thread.");

          ObjectChangeSet objectChangeSet = getResponse.getObjectChangeSet();
          List<ModelObject<?>> changedObjects = objectChangeSet.getUpdateObjects();
          List<ModelObjectKey<?>> deletedObjects = objectChangeSet.getDeletedObjects();
          // The maximum over all pages received so far. For example, earlier pages at 120 and this
          // page at 115 give 120.
          long updatedServerVersion =
              Math.max(maxServerVersionOfReceivedResponses, getResponse.getCurrentServerVersion());

          String syncToken = getResponse.getSyncToken();

          // A version sync is opened only on the first page. If it is refused, for example because
          // Serum is locked, this endpoint ends as complete and nothing is applied.
          if (isFirstRequest &&
              !serumSyncLocal.beginVersionSync(serumEndpoint.serviceName(), updatedServerVersion,
                  syncToken)) {
            return Observable.just(SyncState.SYNC_COMPLETE);
          }

          serumSyncLocal.applyVersionBatch(deletedObjects, changedObjects);

          // The version sync stays open across pages. It is closed only after the last page, with
          // the highest version seen.
          if (getResponse.hasCursor()) {
            return sendGetRequest(serumEndpoint,
                syncInfo,
                getResponse.getCursor(),
                false,
                updatedServerVersion);
          }

          serumSyncLocal.endVersionSync(serumEndpoint.serviceName(), updatedServerVersion,
              syncToken, true);
          if (getResponse.getShouldSyncAgainImmediately()) {
            return Observable.just(SyncState.SYNC_CONTINUE);
          }
          return Observable.just(SyncState.SYNC_COMPLETE);
        }) //
        .doOnError(e -> {
          // On error an open version sync is closed as incomplete, keeping the previous sync token
          // and the highest version from earlier pages. This call throws if a lock is held.
          if (serumSyncLocal.isVersionSyncInProgress()) {
            String syncToken = syncInfo.allServiceMetadata()
                .get(serumEndpoint.serviceName())
                .syncToken();
            serumSyncLocal.endVersionSync(serumEndpoint.serviceName(),
                maxServerVersionOfReceivedResponses, syncToken, false);
          }
        });
  }

  private Single<SerumSyncLocal> serumSyncLocal() {
    // subscribeOn makes downstream operators in the chain run on the file thread.
    return Single.just(serumSyncLocal).subscribeOn(fileScheduler);
  }
}
