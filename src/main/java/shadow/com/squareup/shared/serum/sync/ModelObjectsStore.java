/*
 * Streams a set of model objects for a collection of keys, and writes, deletes or does both for
 * batches through the sync client. Each write runs one task on the client's local handle, which
 * issues a single write call, then chains a sync once that task succeeds.
 */
package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.inject.Inject;

import shadow.com.squareup.shared.serum.concurrency.FileThread;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.serum.storage.SyncDatabase;
import shadow.com.squareup.shared.serum.store.Store;
import shadow.com.squareup.shared.serum.util.Optional;

/**
 * A store for retrieving as a set a number of {@link ModelObject}s by their {@link
 * ModelObjectKey}s.
 */
@SyncClientScope
public class ModelObjectsStore
    implements Store<Collection<ModelObjectKey<?>>, Set<ModelObject<?>>> {
  private final SyncDatabase syncDatabase;
  private final Scheduler fileScheduler;
  private final SyncClient syncClient;

  @Inject public ModelObjectsStore(SyncDatabase syncDatabase,
      @FileThread Scheduler fileScheduler, SyncClient syncClient) {
    this.syncDatabase = syncDatabase;
    this.fileScheduler = fileScheduler;
    this.syncClient = syncClient;
  }

  @NonNull @Override
  public Observable<Set<ModelObject<?>>> get(@NonNull Collection<ModelObjectKey<?>> key) {
    // An empty key collection emits one empty set and completes. It touches neither the database
    // nor the file scheduler.
    if (key.isEmpty()) {
      return Observable.just(Collections.emptySet());
    }

    // Consecutive equal sets are dropped, so subscribers only see emissions that differ from the
    // previous one.
    return syncDatabase.queryByKeys(key)
        .distinctUntilChanged()
        .subscribeOn(fileScheduler);
  }

  @SuppressWarnings("unchecked") @CheckReturnValue
  public Completable put(@NonNull Set<? extends ModelObject<?>> objects) {
    // Even if the set is empty, the sync still runs, because the local write returns early without
    // error.
    return syncClient.execute((SyncClient.Local local) -> {
      local.write(objects, Collections.emptyList());
      return Optional.empty();
    }).flatMapCompletable(optional -> syncClient.sync());
  }

  @SuppressWarnings("unchecked") @CheckReturnValue
  public Completable delete(@NonNull Set<ModelObjectKey<?>> keys) {
    return syncClient.execute((SyncClient.Local local) -> {
      local.write(Collections.emptyList(), keys);
      return Optional.empty();
    }).flatMapCompletable(optional -> syncClient.sync());
  }

  @SuppressWarnings("unchecked") @CheckReturnValue
  public Completable deleteAndPut(@NonNull Set<ModelObjectKey<?>> deleted,
      @NonNull Set<? extends ModelObject<?>> updated) {
    return syncClient.execute((SyncClient.Local local) -> {
      // Updates and deletions go into one write call, so they end up in one put request rather
      // than two.
      local.write(updated, deleted);
      return Optional.empty();
    }).flatMapCompletable(optional -> syncClient.sync());
  }
}
