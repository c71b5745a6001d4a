/*
 * Streams a single model object by key from the sync database, and creates, updates or deletes one
 * through the sync client. Reads subscribe to a database query on the file scheduler. Writes run a
 * task against the client's local handle, then chain a sync call. The returned Completable does
 * nothing until it is subscribed.
 */
package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Collections;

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
 * A store for retrieving a {@link ModelObject} by its unique key.
 */
@SyncClientScope
public class ModelObjectStore implements Store<ModelObjectKey<?>, Optional<ModelObject<?>>> {
  private final SyncDatabase syncDatabase;
  private final Scheduler fileScheduler;
  private final SyncClient syncClient;

  @Inject public ModelObjectStore(SyncDatabase syncDatabase, @FileThread Scheduler fileScheduler,
      SyncClient syncClient) {
    this.syncDatabase = syncDatabase;
    this.fileScheduler = fileScheduler;
    this.syncClient = syncClient;
  }

  @NonNull @Override public Observable<Optional<ModelObject<?>>> get(@NonNull ModelObjectKey<?> key) {
    // Consecutive equal results are dropped, so subscribers only see emissions that differ from
    // the previous one. The query itself is subscribed on the file scheduler.
    return syncDatabase.queryByKey(key).distinctUntilChanged().subscribeOn(fileScheduler);
  }

  /**
   * A method for creating a new model or updating an existing one.
   */
  @SuppressWarnings("unchecked") @CheckReturnValue
  public Completable put(ModelObject<?> object) {
    // The task writes one object and deletes nothing. It returns Optional.empty() because an
    // RxJava Single cannot emit null. The sync starts only after the write succeeds; if the write
    // throws, the error ends the Completable and no sync runs.
    return syncClient.execute((SyncClient.Local local) -> {
      local.write(Collections.singleton(object), Collections.emptyList());
      return Optional.empty();
    }).flatMapCompletable(optional -> syncClient.sync());
  }

  /**
   * A method for deleting a model, by its {@link ModelObjectKey}
   */
  @SuppressWarnings("unchecked") @CheckReturnValue
  public Completable delete(ModelObjectKey<?> key) {
    // Same flow as put, but with no updates and the single key as the only deletion.
    return syncClient.execute((SyncClient.Local local) -> {
      local.write(Collections.emptyList(), Collections.singleton(key));
      return Optional.empty();
    }).flatMapCompletable(optional -> syncClient.sync());
  }
}
