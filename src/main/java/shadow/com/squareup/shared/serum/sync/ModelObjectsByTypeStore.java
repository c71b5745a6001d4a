/*
 * Streams every model object of one type from the sync database, with the query subscribed on the
 * file scheduler.
 */
package shadow.com.squareup.shared.serum.sync;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.concurrency.FileThread;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectType;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.serum.storage.SyncDatabase;
import shadow.com.squareup.shared.serum.store.Store;

/**
 * A store for retrieving all {@link ModelObject}s of a single type.
 */
@SyncClientScope
public class ModelObjectsByTypeStore implements Store<ModelObjectType, List<ModelObject<?>>> {
  private final SyncDatabase syncDatabase;
  private final Scheduler fileScheduler;

  @Inject public ModelObjectsByTypeStore(SyncDatabase syncDatabase,
      @FileThread Scheduler fileScheduler) {
    this.syncDatabase = syncDatabase;
    this.fileScheduler = fileScheduler;
  }

  @NonNull @Override public Observable<List<ModelObject<?>>> get(@NonNull ModelObjectType key) {
    // Unlike the single-key store, there is no distinctUntilChanged, so repeated equal lists from
    // the query reach subscribers unchanged.
    return syncDatabase.queryAll(key).subscribeOn(fileScheduler);
  }
}
