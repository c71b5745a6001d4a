package shadow.com.squareup.shared.serum.sync;

import com.google.j2objc.annotations.ObjectiveCName;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckReturnValue;

import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.model.ModelObjectType;
import shadow.com.squareup.shared.serum.util.Function;
import shadow.com.squareup.shared.utils.ElapsedTime;

/**
 * SyncClient is designed for reading and writing to the local store and
 * synchronizing the local store with servers.
 *
 * <ul>
 * <li>write and read data locally</li>
 * <li>sync data with the network</li>
 * <li>join existing sync and subscribe to it</li>
 * <li>start a new sync if none is running</li>
 * <li>prevent syncs from applying changes while a lock is held</li>
 * </ul>
 */
public interface SyncClient {

  /**
   * Performs a sync with the remote stores if no other syncs have occurred in the last
   * {@code maxAge}. If there is a sync in progress, foregroundSync() subscribes to the sync
   * and emits the results.
   *
   * @return observer that emits a {@link SyncState} when the sync is in progress or completed.
   */
  @CheckReturnValue
  Observable<SyncState> foregroundSync(ElapsedTime maxAge);

  /**
   * Performs a full sync of all service endpoints if no sync is currently in progress.
   * If a sync is in progress, the completable will listen to the sync.
   *
   * @return a completable that completes when the sync finishes.
   */
  @CheckReturnValue
  Completable sync();

  /** The lock emitted by preventSync() must be released with releaseSyncLock()! */
  @CheckReturnValue
  Single<SerumSyncLock> preventSync();

  /** Call to re-enable syncing after preventing it with preventSync(). */
  @CheckReturnValue
  Completable releaseSyncLock(SerumSyncLock lock);

  /**
   * Executes a function against the local store and emits its result.
   */
  @CheckReturnValue <T> Single<T> execute(final Function<Local, T> function);

  /**
   * Provides access to local data.
   */
  public interface Local {
    /** @return {@code true} if this local store can be written to. */
    boolean canWrite();

    /**
     * Reports whether the named service has applied a server version to this store.
     */
    boolean hasAppliedServerVersion(final String serviceName);

    /**
     * @param objectsUpdated - Objects to be written
     * @param objectsDeleted - Keys of objects to be deleted
     */
    @ObjectiveCName("writeObjectsUpdated:deleted:")
    void write(Collection<? extends ModelObject<?>> objectsUpdated,
        Collection<ModelObjectKey<?>> objectsDeleted);

    /**
     * Retrieve all stored objects of a given {@code ModelObjectType<T>}
     *
     * @return List of references to {@code ModelObject}s of type {@code T}.
     */
    @ObjectiveCName("findAllWithTypeEnum:")
    <T extends ModelObject<?>> List<T> findAllByType(ModelObjectType<?> modelObjectType);

    /**
     * Retrieve all stored objects of a given class.
     *
     * @return List of references to {@code ModelObject}s of type {@code T}.
     */
    @ObjectiveCName("findAllWithType:")
    <T extends ModelObject<?>> List<T> findAllByType(Class<T> objectClass);

    /**
     * Search the database for a {@link ModelObject} object of a desired class, keyed
     * by its unique identifier.
     *
     * @param objectClass - the class of the object
     * @param identifier - the unique identifier of the object
     * @return a ModelObject
     */
    @ObjectiveCName("findObjectWithType:andID:")
    <T extends ModelObject<?>> T findById(final Class<T> objectClass, final String identifier);

    /**
     * Search the database for a {@link ModelObject} object of a desired class, keyed
     * by its unique identifier.
     *
     * @param objectClass - the class of the object
     * @param identifier - the unique identifier of the object
     * @return a ModelObject, or null if none was found
     */
    @ObjectiveCName("findObjectOrNilWithType:andID:")
    <T extends ModelObject<?>> T findByIdOrNull(final Class<T> objectClass,
        final String identifier);
  }
}
