package shadow.com.squareup.shared.serum.sync;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.concurrency.FileThread;
import shadow.com.squareup.shared.serum.concurrency.MainThread;
import shadow.com.squareup.shared.serum.concurrency.ThreadsEnforcer;
import shadow.com.squareup.shared.serum.io.StorageClosedException;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.serum.storage.SyncDatabaseProvider;
import shadow.com.squareup.shared.serum.util.Function;
import shadow.com.squareup.shared.serum.util.Optional;
import shadow.com.squareup.shared.utils.ElapsedTime;

/**
 * The RealSyncClient provides the common behavior for synchronizing remote data. See {@link
 * SyncClient} for the public API contract.
 *
 * @see SerumSync
 */
@SyncClientScope
public class RealSyncClient implements SyncClient, SyncConnection {
  private final Scheduler mainScheduler;
  private final Scheduler fileScheduler;
  private final ThreadsEnforcer threadsEnforcer;
  private final SyncDatabaseProvider syncDatabaseProvider;
  private final SerumSync serumSync;
  private final SyncClient.Local syncLocal;

  @Inject
  protected RealSyncClient(
      @MainThread Scheduler mainScheduler,
      @FileThread Scheduler fileScheduler,
      ThreadsEnforcer threadsEnforcer,
      SyncDatabaseProvider syncDatabaseProvider,
      SerumSync serumSync,
      Local serumLocal) {
    this.mainScheduler = mainScheduler;
    this.fileScheduler = fileScheduler;
    this.threadsEnforcer = threadsEnforcer;
    this.syncDatabaseProvider = syncDatabaseProvider;
    this.serumSync = serumSync;
    this.syncLocal = serumLocal;
  }

  @Override
  public Completable initialize() {
    // Once close or purge has been enqueued, initialization fails with StorageClosedException.
    if (isCloseEnqueued()) {
      return Completable.error(new StorageClosedException(
          "Must not conduct foreground sync after SyncClient is slated for closing."));
    }
    return serumSync.init();
  }

  //region Lifecycle

  @Override public Completable purge() {
    // purge and close both set the close flag, so after either one, any second call to purge or
    // close errors.
    if (isCloseEnqueued()) {
      return Completable.error(
          new StorageClosedException("Must not close after SyncClient is slated for closing."));
    }

    // So future attempts to make requests will fail.
    syncDatabaseProvider.setCloseEnqueued();

    // isClose=true skips the enqueued check in execute. Otherwise this task would be rejected by
    // the flag that was just set.
    return execute(true /*isClose*/, local -> {
      syncDatabaseProvider.purgeIfExists("App intentionally purged the serum store.");
      return Optional.empty();
    }).toCompletable();
  }

  @Override public Completable close() {
    if (isCloseEnqueued()) {
      return Completable.error(
          new StorageClosedException("Must not close after SyncClient is slated for closing."));
    }

    // So future attempts to make requests will fail.
    syncDatabaseProvider.setCloseEnqueued();

    return execute(true /*isClose*/, local -> {
      syncDatabaseProvider.close();
      return Optional.empty();
    }).toCompletable();
  }

  //endregion

  //region SerumSync

  @Override public Single<SerumSyncLock> preventSync() {
    return serumSync.preventSync();
  }

  @Override public Completable releaseSyncLock(final SerumSyncLock lock) {
    return serumSync.releaseSyncLock(lock);
  }

  /**
   * Attempts to synchronize models, using resources no older than the supplied age.
   *
   * @param maxAge the maximum age of resources to use.
   * @return an Observable of sync states.
   */
  @Override public Observable<SyncState> foregroundSync(ElapsedTime maxAge) {
    if (isCloseEnqueued()) {
      return Observable.error(new StorageClosedException(
          "Must not conduct foreground sync after SyncClient is slated for closing."));
    }
    return serumSync.foregroundSync(maxAge);
  }

  //endregion

  //region Sync

  @Override public Completable sync() {
    if (isCloseEnqueued()) {
      return Completable.error(new StorageClosedException(
          "Must not conduct sync after SyncClient is slated for closing."));
    }
    // Before the database is initialized, sync is a no-op that completes immediately.
    if (!syncDatabaseProvider.isInitialized()) {
      return Completable.complete();
    }
    // Intermediate states are discarded and the first SYNC_COMPLETE completes the call. If the
    // stream ends without one, firstOrError signals an error.
    return serumSync.sync()
        .filter(state -> state == SyncState.SYNC_COMPLETE)
        .firstOrError()
        .toCompletable();
  }
  //endregion

  //region Local

  /**
   * Execute a task which requires a Local Serum. Tasks will be executed on the file scheduler and
   * observed on the main scheduler.
   */
  @Override public <T> Single<T> execute(
      Function<SyncClient.Local, T> task) {
    // Public callers always get the close check; only purge and close bypass it.
    return execute(false /*isClose*/, task);
  }

  private <T> Single<T> execute(
      boolean isClose, Function<SyncClient.Local, T> task) {
    // The close check runs at subscription time on the file scheduler, not when execute is called.
    // A close enqueued in between still rejects the task. Results are delivered on the main
    // scheduler.
    return Single.just(syncLocal)
        .doOnSuccess(local -> {
          if (!isClose && isCloseEnqueued()) {
            throw new StorageClosedException(
                "Did not expect Storage to be slated for closing when trying to execute "
                    + task
                    + " with callback");
          }
        })
        .map(task::apply)
        .subscribeOn(fileScheduler)
        .observeOn(mainScheduler);
  }

  //endregion

  private boolean isCloseEnqueued() {
    return syncDatabaseProvider.isCloseEnqueued();
  }
}
