/*
 * Stores synced model objects as serialized blobs in SQLite through a shaded SQLBrite wrapper, and
 * tracks per-service sync metadata and a queue of local writes that are waiting to be sent. Local
 * edits go through writeAndEnqueue, which writes the objects and their queue rows in one
 * transaction; readPendingWriteRequests rebuilds the queued rows into PutRequests, and
 * deletePendingWriteRequest removes them once they are handled. Server data arrives as
 * beginVersionSync, then any number of applyVersionBatch calls, then endVersionSync, with one long
 * transaction held open across the calls. Every object write or delete is also passed to each
 * DatabaseTrigger so its derived tables stay in step, and requiresSyntheticTableRebuild followed
 * by rebuildSyntheticTables drops and refills those tables when their stored versions no longer
 * match.
 */
package shadow.com.squareup.shared.serum.storage.sqlbrite;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import shadow.com.squareup.shared.serum.logging.Clock;
import shadow.com.squareup.shared.serum.logging.SharedLogger;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.model.ModelObjectRegistry;
import shadow.com.squareup.shared.serum.model.ModelObjectType;
import shadow.com.squareup.shared.serum.network.ObjectChangeSet;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.network.WritableSessionState;
import shadow.com.squareup.shared.serum.shaded.sqlbrite3.BriteDatabase;
import shadow.com.squareup.shared.serum.shaded.sqlbrite3.QueryObservable;
import shadow.com.squareup.shared.serum.shaded.sqldelight.RowMapper;
import shadow.com.squareup.shared.serum.shaded.sqldelight.SqlDelightQuery;
import shadow.com.squareup.shared.serum.storage.DatabaseTrigger;
import shadow.com.squareup.shared.serum.storage.SyncDatabase;
import shadow.com.squareup.shared.serum.storage.SyncServiceMetaData;
import shadow.com.squareup.shared.serum.storage.tables.DatabaseTriggerTableVersion;
import shadow.com.squareup.shared.serum.storage.tables.DatabaseTriggerTableVersionModel;
import shadow.com.squareup.shared.serum.storage.tables.MetaData;
import shadow.com.squareup.shared.serum.storage.tables.MetaDataModel;
import shadow.com.squareup.shared.serum.storage.tables.PendingWriteRequestObject;
import shadow.com.squareup.shared.serum.storage.tables.PendingWriteRequestObjectModel;
import shadow.com.squareup.shared.serum.storage.tables.SerumObject;
import shadow.com.squareup.shared.serum.storage.tables.SerumObjectModel;
import shadow.com.squareup.shared.serum.storage.tables.SyncServiceMetaDataWrapper;
import shadow.com.squareup.shared.serum.util.Optional;
import shadow.com.squareup.shared.utils.PreconditionUtils;
import shadow.com.squareup.shared.utils.StringUtils;

/**
 * Implementation of {@link SyncDatabase} using SqlDelight Brite.
 *
 * Thread Safety: This class is not thread safe. If concurrent access is required the class needs to
 * be wrapped with synchronization.
 */
public class SqlBriteSyncDatabase implements SyncDatabase {

  /**
   * Number of parsed objects held in memory during rebuildSyntheticTables before they are flushed
   * to the triggers and the list is cleared.
   */
  private static final int DEFAULT_BATCH_SIZE = 10000;

  /**
   * The maximum number of ids bound into the IN clause of a single prepared statement.
   */
  private static final int MAX_PARAMETER_BATCH_SIZE = 500;

  /**
   * Not bound as a real parameter: rebuildSyntheticTables swaps the "?" for the table name with
   * String.replace before executing it.
   */
  private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ?";

  /**
   * Triggers notified of every applied delete and update; rebuildSyntheticTables also records the
   * version of each trigger's tables from this set.
   */
  private final Set<DatabaseTrigger> databaseTriggers;
  private final BriteDatabase database;
  private final ModelObjectRegistry modelObjectRegistry;
  private final Clock clock;
  /**
   * True only between a successful beginVersionSync and the matching endVersionSync; close uses it
   * to decide whether the open sync transaction must be ended.
   */
  private boolean isVersionSyncInProgress;
  /**
   * Transaction opened by beginVersionSync and held across calls; it is null whenever no version
   * sync is running, which beginVersionSync checks.
   */
  private BriteDatabase.Transaction currentTransaction;
  /**
   * Filled by requiresSyntheticTableRebuild with triggers whose tables are missing or out of date;
   * rebuildSyntheticTables recreates and refills these.
   */
  private Set<DatabaseTrigger> storeFiltersToRebuild = new LinkedHashSet<>();
  /**
   * Filled by requiresSyntheticTableRebuild with table names to drop before the rebuild; insertion
   * order is kept, so drops run in the order found.
   */
  private Set<String> tablesToDrop = new LinkedHashSet<>();
  /**
   * Null until requiresSyntheticTableRebuild first runs; after that it caches the answer, and
   * rebuildSyntheticTables sets it to false once it succeeds.
   */
  private Boolean requiresSyntheticTableRebuild;

  @Inject
  public SqlBriteSyncDatabase(
      ModelObjectRegistry modelObjectRegistry,
      Set<DatabaseTrigger> databaseTriggers,
      Clock clock,
      BriteDatabase database) {
    this.modelObjectRegistry = modelObjectRegistry;
    this.databaseTriggers = databaseTriggers;
    this.clock = clock;
    this.database = database;
  }

  /**
   * Updates the session id in the metadata row whose service name matches; if no row was created
   * by initializeServiceMetadata, the update affects nothing.
   */
  @Override public void writeSessionId(String serviceName, long sessionId) {
    MetaDataModel.UpdateSessionId updateSessionId =
        new MetaDataModel.UpdateSessionId(database.getWritableDatabase());
    updateSessionId.bind(sessionId, serviceName);

    database.executeUpdateDelete(updateSessionId.getTable(), updateSessionId);
  }

  @Override public void writeClientStateSeq(String serviceName, long seq) {
    MetaDataModel.UpdateSeq updateSeq = new MetaDataModel.UpdateSeq(database.getWritableDatabase());
    updateSeq.bind(seq, serviceName);

    database.executeUpdateDelete(updateSeq.getTable(), updateSeq);
  }

  /**
   * The single-row read assumes the service's metadata row exists, since invokeSingletonQuery maps
   * the first row without checking that there is one.
   */
  @Override public long readClientStateSeq(String serviceName) {
    return invokeSingletonQuery(MetaData.FACTORY.readSeq(serviceName), MetaData.FACTORY.readSeqMapper()).longValue();
  }

  /**
   * Called outside the sync transaction on both sides, so the "incomplete" flag is committed on
   * its own and stays true if the process stops mid-sync.
   */
  private void writeVersionSyncIncomplete(String serviceName, boolean isVersionSyncIncomplete) {
    MetaDataModel.UpdateVersionSyncIncomplete update =
        new MetaDataModel.UpdateVersionSyncIncomplete(database.getWritableDatabase());
    update.bind(isVersionSyncIncomplete, serviceName);
    database.executeUpdateDelete(update.getTable(), update);
  }

  /**
   * Removes every queued row of one PutRequest, matched by its session id and seq, which are the
   * same two values enqueue wrote.
   */
  @Override public void deletePendingWriteRequest(WritableSessionState writableSessionState) {
    PendingWriteRequestObjectModel.DeleteRequest deleteRequest =
        new PendingWriteRequestObjectModel.DeleteRequest(database.getWritableDatabase());
    deleteRequest.bind(writableSessionState.getSessionId(), writableSessionState.getSeq());
    database.executeUpdateDelete(deleteRequest.getTable(), deleteRequest);
  }

  /**
   * Rebuilds PutRequests from the flat queue rows written by enqueue, starting a new request each
   * time the (session id, seq) pair changes from the previous row.
   */
  @Override public List<SerumEndpoint.PutRequest> readPendingWriteRequests() {
    List<PendingWriteRequestObjectModel.ReadAllModel> resultList =
        invokeListQuery(PendingWriteRequestObject.FACTORY.readAll(),
            PendingWriteRequestObject.FACTORY.readAllMapper(PendingWriteRequestObject.ReadAll.CREATOR),
            false);
    ArrayList<SerumEndpoint.PutRequest> putRequests = new ArrayList<>();
    List<ModelObject<?>> updateList = null;
    List<ModelObjectKey<?>> deleteList = null;
    WritableSessionState lastSession = null;
    // Grouping only merges consecutive rows, so it depends on readAll returning the rows of one
    // request together; for rows (s1,1), (s1,1), (s1,2) the result is two requests, the first
    // holding two objects.
    for (PendingWriteRequestObjectModel.ReadAllModel readAll : resultList) {
      long seq = readAll.seq();
      WritableSessionState writableSessionState =
          WritableSessionState.create(readAll.session_id(), seq);
      if (!writableSessionState.equals(lastSession)) {
        // Null only before the first row, so the first change of session closes no request; each
        // later change emits the request collected for the previous session.
        if (updateList != null) {
          putRequests.add(SerumEndpoint.PutRequest.create(lastSession,
              ObjectChangeSet.create(updateList, deleteList)));
        }
        updateList = new ArrayList<>();
        deleteList = new ArrayList<>();
        lastSession = writableSessionState;
      }
      // Delete rows carry no blob, so only the key is rebuilt from the stored type identifier and
      // id; other rows are parsed back into full objects.
      if (readAll.is_deleted()) {
        deleteList.add(modelObjectRegistry.keyFromRaw(readAll.object_type(), readAll.object_id()));
      } else {
        try {
          updateList.add(modelObjectRegistry.parse(
              modelObjectRegistry.typeFromRaw(readAll.object_type()), readAll.object_blob()));
        } catch (IOException e) {
          // A blob that cannot be parsed stops the whole read instead of dropping that object from
          // its request.
          throw new RuntimeException(e);
        }
      }
    }
    // Emits the last group, which the loop never closes; with no queued rows updateList stays null
    // and the list is empty.
    if (updateList != null) {
      putRequests.add(SerumEndpoint.PutRequest.create(lastSession,
          ObjectChangeSet.create(updateList, deleteList)));
    }
    return putRequests;
  }

  private <T> T invokeSingletonQuery(SqlDelightQuery query, RowMapper<T> mapper) {
    return invokeSingletonQuery(query, mapper, /* isWrite= */ false);
  }

  /**
   * Moves to the first row without checking the result, so it is only used for queries that always
   * return exactly one row, such as counts and the seq read.
   */
  private <T> T invokeSingletonQuery(
      SqlDelightQuery query,
      RowMapper<T> mapper,
      boolean isWrite) {
    // isWrite selects the writable connection, which rebuildSyntheticTables needs so its count
    // runs on the same connection as its open transaction.
    SupportSQLiteDatabase db = isWrite ? database.getWritableDatabase() : database.getReadableDatabase();
    Cursor cursor = db.query(query);
    cursor.moveToNext();
    try {
      return mapper.map(cursor);
    } finally {
      cursor.close();
    }
  }

  /**
   * Maps every row into a new list and closes the cursor even when a mapper throws; an empty
   * result gives an empty list.
   */
  private <T> List<T> invokeListQuery(
      SqlDelightQuery query,
      RowMapper<T> mapper,
      boolean isWrite) {

    SupportSQLiteDatabase db = isWrite ? database.getWritableDatabase() : database.getReadableDatabase();
    ArrayList<T> result = new ArrayList<>();
    Cursor cursor = db.query(query);
    try {
      while (cursor.moveToNext()) {
        result.add(mapper.map(cursor));
      }
    } finally {
      cursor.close();
    }

    return result;
  }

  @SuppressWarnings({ "FutureReturnValueIgnored" })
  @Override public void writeAndEnqueue(SerumEndpoint.PutRequest putRequest) {
    // Object changes and their queue rows share one transaction, so either both are stored or, if
    // anything throws before markSuccessful, neither is.
    try (BriteDatabase.Transaction transaction = database.newTransaction()) {
      ObjectChangeSet objectChangeSet = putRequest.getObjectChangeSet();
      List<ModelObject<?>> updateObjects = objectChangeSet.getUpdateObjects();
      List<ModelObjectKey<?>> deletedObjects = objectChangeSet.getDeletedObjects();

      // Check for ID
      for (ModelObject<?> object : updateObjects) {
        requireId(object);
      }
      applyObjectChangesToDb(database, updateObjects, deletedObjects);
      enqueue(putRequest);
      transaction.markSuccessful();
      SharedLogger.Logger.debug("SyncDatabase: Successfully updated items");
    }
  }

  /**
   * Writes one queue row per updated object (is_deleted false, serialized blob) and one per
   * deleted key (is_deleted true, null blob), all tagged with the request's session id and seq;
   * the one statement is rebound for each row.
   */
  private void enqueue(SerumEndpoint.PutRequest putRequest) {
    PendingWriteRequestObjectModel.Enqueue enqueueStatement =
        new PendingWriteRequestObjectModel.Enqueue(database.getWritableDatabase());
    WritableSessionState writableSessionState = putRequest.getWritableSessionState();
    ObjectChangeSet objectChangeSet = putRequest.getObjectChangeSet();
    for (ModelObject<?> updateObject : objectChangeSet.getUpdateObjects()) {
      enqueueStatement.bind(writableSessionState.getSessionId(), writableSessionState.getSeq(),
          updateObject.getType().getStableIdentifier(), updateObject.getKey().getId(),
          false, updateObject.toByteArray());
      database.executeInsert(enqueueStatement.getTable(), enqueueStatement);
    }
    for (ModelObjectKey<?> deletedObject : objectChangeSet.getDeletedObjects()) {
      enqueueStatement.bind(writableSessionState.getSessionId(), writableSessionState.getSeq(),
          deletedObject.getType().getStableIdentifier(), deletedObject.getId(), true, null);
      database.executeInsert(enqueueStatement.getTable(), enqueueStatement);
    }
  }

  /**
   * Returns false without starting anything when the version is already applied or local writes
   * are still queued; otherwise it opens the transaction that endVersionSync finishes.
   */
  @Override public boolean beginVersionSync(String serviceName, long serverVersion, String syncToken) {
    // Check if we need to sync
    SyncServiceMetaData serviceMetadata = PreconditionUtils.nonNull(readAllServiceMetadata().get(serviceName), "ServiceMetadata");
    Long existingServerVersion = serviceMetadata.appliedServerVersion();
    Date lastSyncTimestamp = serviceMetadata.lastSyncTimestamp();
    // Skips only when all four hold: a version has been applied, no sync token is given, the
    // offered version is not newer, and a sync has finished before. For example a stored version 7
    // with offered version 7 and a null token returns false, while any non-null token lets the
    // sync go ahead.
    if (existingServerVersion != null && syncToken == null && serverVersion <= existingServerVersion && lastSyncTimestamp != null) {
      // We've seen this version/token combination before, bail out now
      SharedLogger.Logger.debug("SyncDatabase: Cannot begin a sync. The server version <= storage version. %d <= %d", serverVersion, existingServerVersion);
      return false;
    }

    // A sync is refused while queued writes remain, so server data is not applied over local
    // changes that have not been sent.
    if (hasPendingPutRequests()) {
      SharedLogger.Logger.debug("SyncDatabase: Cannot begin a sync. There are pending put requests enqueued.");
      return false;
    }

    // Mark that we are about to start applying a serverVersion range to local storage
    writeVersionSyncIncomplete(serviceName, true);
    // Enforces that version syncs do not overlap: a second begin without an end fails here after
    // the incomplete flag has already been written.
    PreconditionUtils.checkState(currentTransaction == null);
    currentTransaction = database.newTransaction();
    isVersionSyncInProgress = true;
    return true;
  }

  /**
   * Writes the new version, token and timestamp inside the sync transaction and commits it when
   * commitChanges is true; otherwise ends it without marking success, so all of the sync's writes
   * roll back.
   */
  @Override public void endVersionSync(
      String serviceName,
      long serverVersion,
      String syncToken,
      boolean commitChanges,
      Date lastSyncTimestamp) {
    if (commitChanges) {
      try {
        MetaDataModel.UpdateSyncTimestampSyncTokenAndServerVersion updateSyncTimestampUpdateTokenAndServerVersion =
            new MetaDataModel.UpdateSyncTimestampSyncTokenAndServerVersion(database.getWritableDatabase(),
                MetaData.FACTORY);
        updateSyncTimestampUpdateTokenAndServerVersion.bind(serverVersion, lastSyncTimestamp, syncToken, serviceName);
        database.executeUpdateDelete(updateSyncTimestampUpdateTokenAndServerVersion.getTable(),
            updateSyncTimestampUpdateTokenAndServerVersion);
        // The metadata update and all batches applied since beginVersionSync become durable
        // together only after this mark.
        currentTransaction.markSuccessful();
      } finally {
        isVersionSyncInProgress = false;
        currentTransaction.end();
        currentTransaction = null;
      }
    } else {
      isVersionSyncInProgress = false;
      currentTransaction.end();
      currentTransaction = null;
    }

    // Mark that we are no longer applying a serverVersion range to local storage.
    writeVersionSyncIncomplete(serviceName, false);
  }

  /**
   * Applies one batch of server changes in its own transaction; between beginVersionSync and
   * endVersionSync that transaction is nested in the sync transaction, so the outer one decides
   * the final commit.
   */
  @Override
  public void applyVersionBatch(List<ModelObjectKey<?>> deleteList, List<? extends ModelObject<?>> updateList) {
    long startTime = clock.getElapsedRealtime();
    try (BriteDatabase.Transaction transaction = database.newTransaction()) {
      applyObjectChangesToDb(database, updateList, deleteList);
      transaction.markSuccessful();
    }
    SharedLogger.Logger.debug("Total applyCogsVersionBatch() time including transaction: %d ms", clock.getElapsedRealtime() - startTime);
  }

  /**
   * Deletes run before updates, so a key that appears in both lists ends up stored with the
   * updated value.
   */
  private void applyObjectChangesToDb(
      BriteDatabase database,
      Collection<? extends ModelObject<?>> updateList,
      Collection<ModelObjectKey<?>> deleteList) {
    applyDeletes(database, deleteList);
    applyUpdates(database, updateList);
  }

  /**
   * Reads the objects before removing them, because triggers need the full deleted object, not
   * just its key.
   */
  private void applyDeletes(BriteDatabase database, Collection<ModelObjectKey<?>> deleteList) {
    if (deleteList.isEmpty()) {
      return;
    }
    Map<ModelObjectKey<?>, ModelObject<?>> objectMap = readByKeys(deleteList);

    long deleteStartTime = clock.getElapsedRealtime();
    for (ModelObjectKey<?> key : deleteList) {
      deleteObjectAndRelations(database, key);
    }
    long deleteEndTime = clock.getElapsedRealtime();
    SharedLogger.Logger.debug("Deleted %s objects from core tables in %s ms", deleteList.size(), deleteEndTime - deleteStartTime);

    // Keys with no stored object are absent from objectMap, so triggers are only told about
    // objects that actually existed.
    for (DatabaseTrigger databaseTrigger : databaseTriggers) {
      for (ModelObject<?> object : objectMap.values()) {
        databaseTrigger.applyDelete(object);
      }
    }
    long endTime = clock.getElapsedRealtime();
    SharedLogger.Logger.debug("Overall deleted %s items in %s ms", deleteList.size(), endTime - deleteStartTime);
  }

  /**
   * Loads the current stored versions first so each trigger receives both the new and the previous
   * object.
   */
  private void applyUpdates(BriteDatabase database, Collection<? extends ModelObject<?>> updateList) {
    if (updateList.isEmpty()) {
      return;
    }
    List<ModelObjectKey<?>> updateKeys = new ArrayList<>();
    for (ModelObject<?> object : updateList) {
      updateKeys.add(object.getKey());
    }
    Map<ModelObjectKey<?>, ModelObject<?>> updateKeysToExistingObjects = readByKeys(updateKeys);

    long updateStartTime = clock.getElapsedRealtime();
    for (ModelObject<?> object : updateList) {
      writeObject(database, object);
    }
    long updateEndTime = clock.getElapsedRealtime();
    SharedLogger.Logger.debug("Updated %s objects in core tables in %s ms", updateList.size(), updateEndTime - updateStartTime);

    for (DatabaseTrigger databaseTrigger : databaseTriggers) {
      for (ModelObject<?> object : updateList) {
        ModelObjectKey<?> key = object.getKey();
        // Null when the object was not stored before, which triggers get as the "existing"
        // argument for new objects.
        ModelObject<?> existingObject = updateKeysToExistingObjects.get(key);
        databaseTrigger.applyUpdate(object, existingObject);
      }
    }
    long endTime = clock.getElapsedRealtime();
    SharedLogger.Logger.debug("Overall updated %s items in %s ms", updateList.size(), endTime - updateStartTime);
  }

  /**
   * True when the queue query returns any row; only the presence of a row is checked, not how
   * many.
   */
  boolean hasPendingPutRequests() {
    SqlDelightQuery query = PendingWriteRequestObject.FACTORY.hasPutRequests();
    try (
        Cursor cursor = database.getWritableDatabase().query(query)) {
      return cursor.moveToNext();
    }
  }

  /**
   * Maps each service name to its metadata row, keeping query order; if two rows share a name, the
   * later one replaces the earlier.
   */
  @Override public Map<String, SyncServiceMetaData> readAllServiceMetadata() {
    List<MetaData.ServiceMetaData> resultList = invokeListQuery(
        MetaData.FACTORY.readMetadata(),
        MetaData.FACTORY.readMetadataMapper(MetaData.ServiceMetaData.CREATOR),
        false
    );

    Map<String, SyncServiceMetaData> serviceMetaDataMap = new LinkedHashMap<>();
    for (MetaData.ServiceMetaData serviceMetaData : resultList) {
      serviceMetaDataMap.put(serviceMetaData.service_name(), new SyncServiceMetaDataWrapper(serviceMetaData));
    }
    return serviceMetaDataMap;
  }

  /**
   * One initial metadata row per service, all inserted in a single transaction so a failure leaves
   * none of them.
   */
  @Override public void initializeServiceMetadata(Set<String> serviceNames) {
    SupportSQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
    try (BriteDatabase.Transaction transaction = database.newTransaction()) {
      for (String serviceName: serviceNames) {
        MetaDataModel.InsertInitialRow insertInitialRow =
            new MetaDataModel.InsertInitialRow(sqLiteDatabase);
        insertInitialRow.bind(serviceName);
        database.executeInsert(insertInitialRow.getTable(), insertInitialRow);
      }
      transaction.markSuccessful();
    }
  }

  @Override public int count(ModelObjectType objectType) {
    return invokeSingletonQuery(SerumObject.FACTORY.countObjectsByType(objectType.getStableIdentifier()),
        SerumObject.FACTORY.countObjectsByTypeMapper()).intValue();
  }

  /**
   * Requires exactly one stored object for the id and throws IllegalArgumentException otherwise;
   * readByIdOrNull returns null in that case.
   */
  @Override
  public <T extends ModelObject<?>> T readById(Class<T> objectClass, String id) {
    return readById(database.getReadableDatabase(), objectClass, id, true);
  }

  @Override
  public <T extends ModelObject<?>> T readByIdOrNull(Class<T> objectClass, String id) {
    return readById(database.getReadableDatabase(), objectClass, id, false);
  }

  /** Just like {@link #readByIdOrNull(Class, String)} but for a specified SupportSQLiteDatabase */
  public <T extends ModelObject<?>> T readByIdOrNull(SupportSQLiteDatabase database, Class<T> objectClass, String id) {
    return readById(database, objectClass, id, false);
  }

  private <T extends ModelObject<?>> T readById(
      SupportSQLiteDatabase database,
      Class<T> objectClass,
      String id,
      boolean throwOnNull) {
    ModelObjectType type = modelObjectRegistry.typeFromModelClass(objectClass);
    SqlDelightQuery query = SerumObject.FACTORY.selectObjectById(type.getStableIdentifier(), id);
    RowMapper<byte[]> rowMapper = SerumObject.FACTORY.selectObjectByIdMapper();
    try (
        Cursor cursor = database.query(query)
    ) {
      // Zero rows and more than one row are both treated as not found.
      if (cursor.getCount() != 1) {
        if (throwOnNull) {
          throw new IllegalArgumentException("Found " + cursor.getCount() + " " + type.getClass().getSimpleName() +
              " for id " + id);
        } else {
          return null;
        }
      }
      cursor.moveToFirst();
      return (T) parseObject(type, rowMapper.map(cursor));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs one batched read per object type and merges the results keyed by each parsed object's own
   * key; keys with no stored object are missing from the map.
   */
  @Override public Map<ModelObjectKey<?>, ModelObject<?>> readByKeys(
      Collection<? extends ModelObjectKey<?>> keys) {
    Map<ModelObjectType, List<String>> keysGroupedByType = groupKeysByType(keys);
    Map<ModelObjectKey<?>, ModelObject<?>> result = new HashMap<>();
    for (Map.Entry<ModelObjectType, List<String>> typeToListOfIds : keysGroupedByType.entrySet()) {
      Map<String, ModelObject<?>> objectsForSingleType =
          innerReadByIds(typeToListOfIds.getKey(), typeToListOfIds.getValue());
      for (ModelObject<?> object : objectsForSingleType.values()) {
        result.put(object.getKey(), object);
      }
    }
    return result;
  }

  /**
   * Groups ids per type for the per-type queries; ids are kept in input order, duplicates
   * included, and the HashMap gives no fixed order of types.
   */
  private Map<ModelObjectType, List<String>> groupKeysByType(
      Collection<? extends ModelObjectKey<?>> keys) {
    Map<ModelObjectType, List<String>> keysGroupedByType = new HashMap<>();
    for (ModelObjectKey<?> key : keys) {
      List<String> idsForSingleType;
      if (!keysGroupedByType.containsKey(key.getType())) {
        idsForSingleType = new ArrayList<>();
        keysGroupedByType.put(key.getType(), idsForSingleType);
      } else {
        idsForSingleType = keysGroupedByType.get(key.getType());
      }
      idsForSingleType.add(key.getId());
    }
    return keysGroupedByType;
  }

  @Override public <T extends ModelObject<?>> Map<String, T> readByIds(
      Class<T> modelClass, Collection<String> ids) {
    ModelObjectType modelObjectType = modelObjectRegistry.typeFromModelClass(modelClass);
    return innerReadByIds(modelObjectType, ids);
  }

  /**
   * Splits the ids into groups of at most 500 so each prepared statement binds a limited number of
   * parameters, then merges all rows into one map keyed by object id.
   */
  private <T extends ModelObject<?>> Map<String, T> innerReadByIds(
      ModelObjectType modelObjectType,
      Collection<String> ids) {
    final SerumObjectModel.SelectIdsAndObjectsByIdsMapper mapper =
        SerumObject.FACTORY.selectIdsAndObjectsByIdsMapper(SerumObject.SelectIdsAndObjectsByIds.CREATOR);
    SupportSQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
    List<String[]> arrays = getParameterBatchesForPreparedStatement(ids);
    Map<String, T> map = new LinkedHashMap<>();

    for (String[] arr : arrays) {
      SqlDelightQuery query = SerumObject.FACTORY.selectIdsAndObjectsByIds(modelObjectType.getStableIdentifier(), arr);
      try (
          Cursor cursor = sqLiteDatabase.query(query)) {
        while (cursor.moveToNext()) {
          SerumObjectModel.SelectIdsAndObjectsByIdsModel model = mapper.map(cursor);
          T parsedObject = (T) parseObject(modelObjectType, model.object_blob());
          map.put(model.object_id(), parsedObject);
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    return map;
  }

  /**
   * Copies the ids into consecutive chunks; for example 1200 ids give chunks of 500, 500 and 200,
   * and an empty collection gives no chunks, so no query runs.
   */
  private List<String[]> getParameterBatchesForPreparedStatement(Collection<String> ids) {
    String[] arr = ids.toArray(new String[ids.size()]);
    List<String[]> arrays = new ArrayList<>();
    for (int currentIndex = 0; currentIndex < arr.length; ) {
      int numElements = Math.min(SqlBriteSyncDatabase.MAX_PARAMETER_BATCH_SIZE, arr.length - currentIndex);
      String[] trimmedArray = new String[numElements];
      System.arraycopy(arr, currentIndex, trimmedArray, 0, numElements);
      arrays.add(trimmedArray);
      currentIndex += numElements;
    }
    return arrays;
  }

  /**
   * Builds one live query per object type and combines their latest lists into one set;
   * combineLatest emits only after every per-type query has emitted at least once.
   */
  @Override
  public Observable<Set<ModelObject<?>>> queryByKeys(Collection<? extends ModelObjectKey<?>> keys) {
    Map<ModelObjectType, List<String>> keysGroupedByType = groupKeysByType(keys);
    List<Observable<? extends List<? extends ModelObject<?>>>> observables = new ArrayList<>();
    for (Map.Entry<ModelObjectType, List<String>> typeToListOfIds : keysGroupedByType.entrySet()) {
      observables.add(queryByIds(typeToListOfIds.getKey(), typeToListOfIds.getValue()));
    }

    return Observable.combineLatest(observables, (Object[] streams) -> {
      // Summed list sizes give the set's initial capacity; objects that are equal collapse into
      // one entry.
      int expectedSize = 0;
      for (Object stream : streams) {
        expectedSize += ((List) stream).size();
      }

      Set<ModelObject<?>> resultSet = new HashSet<>(expectedSize);
      for (Object s : streams) {
        resultSet.addAll(((List) s));
      }

      return resultSet;
    });
  }

  /**
   * Emits again whenever the queried tables change, and emits an empty Optional when no row
   * matches the key.
   */
  @Override
  public Observable<Optional<ModelObject<?>>> queryByKey(ModelObjectKey<?> key) {
    SqlDelightQuery query =
        SerumObject.FACTORY.selectObjectById(key.getType().getStableIdentifier(), key.getId());
    RowMapper<byte[]> rowMapper = SerumObject.FACTORY.selectObjectByIdMapper();
    return database.createQuery(query.getTables(), query)
      .mapToOneOrDefault(cursor -> {
        byte[] blob = rowMapper.map(cursor);
        return Optional.of(parseObject(key.getType(), blob));
      }, Optional.empty());
  }

  /**
   * Binds all ids into a single statement, without the 500-id chunking that innerReadByIds uses,
   * and re-emits the parsed list whenever the queried tables change.
   */
  private <T extends ModelObject<?>> Observable<List<T>> queryByIds(
      ModelObjectType modelObjectType,
      Collection<String> ids) {
    SqlDelightQuery query = SerumObject.FACTORY.selectIdsAndObjectsByIds(
      modelObjectType.getStableIdentifier(),
      ids.toArray(new String[ids.size()]));
    QueryObservable queryObservable = database.createQuery(query.getTables(), query);
    SerumObjectModel.SelectIdsAndObjectsByIdsMapper rowMapper =
      SerumObject.FACTORY.selectIdsAndObjectsByIdsMapper(SerumObject.SelectIdsAndObjectsByIds.CREATOR);
    return queryObservable.mapToList(cursor -> {
      byte[] bytes = rowMapper.map(cursor).object_blob();
      return (T) parseObject(modelObjectType, bytes);
    });
  }

  /**
   * Returns an open cursor that the caller owns and must close, as readAndParseAll does with
   * try-with-resources.
   */
  private Cursor readAll(ModelObjectType objectType) {
    SqlDelightQuery query = SerumObject.FACTORY.selectObjectsByType(objectType.getStableIdentifier());
    return database.getReadableDatabase().query(query);
  }

  /**
   * Live version of readAndParseAll: re-runs the type query and reparses every row on each change
   * to the queried tables.
   */
  @Override public <T extends ModelObject<?>> Observable<List<T>> queryAll(ModelObjectType objectType) {
    SqlDelightQuery query = SerumObject.FACTORY.selectObjectsByType(objectType.getStableIdentifier());
    QueryObservable rx = database.createQuery(query.getTables(), query);
    RowMapper<byte[]> rowMapper = SerumObject.FACTORY.selectObjectsByTypeMapper();
    return rx.mapToList(cursor -> {
      byte[] blob = rowMapper.map(cursor);
      return (T) parseObject(objectType, blob);
    });
  }

  @Override public <T extends ModelObject<?>> List<T> readAndParseAll(ModelObjectType objectType) {
    try (Cursor cursor = readAll(objectType)) {
      RowMapper<byte[]> rowMapper = SerumObject.FACTORY.selectObjectsByTypeMapper();
      List<T> parsedObjects = new ArrayList<>();
      while (cursor.moveToNext()) {
        parsedObjects.add((T) parseObject(objectType, rowMapper.map(cursor)));
      }
      return parsedObjects;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override public <T extends ModelObject<?>> List<T> readAndParseAll(Class<T> modelClass) {
    return readAndParseAll(modelObjectRegistry.typeFromModelClass(modelClass));
  }

  private ModelObject<?> parseObject(ModelObjectType type, byte[] blob) throws IOException {
    return modelObjectRegistry.parse(type, blob);
  }

  /**
   * Must follow requiresSyntheticTableRebuild, which fills the cached flag and the drop and
   * rebuild sets; it runs one transaction that drops tables, recreates triggers and replays every
   * stored object into them.
   */
  @Override public void rebuildSyntheticTables() {
    if (!requiresSyntheticTableRebuild) {
      throw new IllegalStateException(
          "Attempted to rebuild synthetic tables when requiresSyntheticTableRebuild is false.");
    }
    BriteDatabase.Transaction transaction = database.newTransaction();
    long startTime = clock.getElapsedRealtime();
    Cursor cursor = null;
    try {
      for (String tableName: this.tablesToDrop) {
        // Drops happen before create, so a trigger whose version changed gets its tables created
        // fresh rather than on top of old ones.
        database.execute(DROP_TABLE_IF_EXISTS.replace("?", tableName));
      }
      for (DatabaseTrigger trigger: this.storeFiltersToRebuild) {
        trigger.create(database.getWritableDatabase());
      }

      List<ModelObject<?>> resultList = new ArrayList<>();
      SqlDelightQuery query = SerumObject.FACTORY.selectAllObjects();
      SerumObjectModel.SelectAllObjectsMapper rowMapper =
          SerumObject.FACTORY.selectAllObjectsMapper(SerumObject.SelectAllObjects.CREATOR);
      cursor = database.getWritableDatabase().query(query);
      // The total count decides whether a final partial batch remains after the loop; it uses the
      // writable connection so it runs on the connection holding this transaction.
      int numberOfItems = invokeSingletonQuery(SerumObject.FACTORY.countAllObjects(), SerumObject.FACTORY.countAllObjectsMapper(), true).intValue();
      int objectsRead = 0;
      if (numberOfItems != 0) {
        while (cursor.moveToNext()) {
          SerumObject.SelectAllObjects selectAllObjects = (SerumObject.SelectAllObjects) rowMapper.map(cursor);
          resultList.add(parseObject(modelObjectRegistry.typeFromRaw(selectAllObjects.object_type()), selectAllObjects.object_blob()));
          objectsRead++;
          // Batch the writes into blocks of 10000 so that we don't keep every single
          // modified object in memory.
          if (objectsRead % DEFAULT_BATCH_SIZE == 0) {
            for (DatabaseTrigger trigger: this.storeFiltersToRebuild) {
              for (ModelObject<?> obj: resultList) {
                // Replayed objects are passed as new, with no previous version, because the
                // rebuilt tables start empty.
                trigger.applyUpdate(obj, null);
              }
            }
            resultList.clear();
          }
        }
        // When the count is an exact multiple of the batch size, the last batch was already
        // flushed inside the loop and resultList is empty.
        if (numberOfItems % DEFAULT_BATCH_SIZE != 0) {
          for (DatabaseTrigger trigger: this.storeFiltersToRebuild) {
            for (ModelObject<?> obj: resultList) {
              trigger.applyUpdate(obj, null);
            }
          }
        }
      }

      // Wipe the table versions table and build it up.
      DatabaseTriggerTableVersionModel.DeleteFromTable deleteFromTable = new DatabaseTriggerTableVersionModel.DeleteFromTable(database.getWritableDatabase());
      // Version rows are rewritten for every trigger, not only the rebuilt ones, so the table
      // afterwards matches the current trigger set exactly.
      database.executeUpdateDelete(deleteFromTable.getTable(), deleteFromTable);
      DatabaseTriggerTableVersionModel.WriteVersions writeVersions = new DatabaseTriggerTableVersionModel.WriteVersions(database.getWritableDatabase());
      for (DatabaseTrigger filter: this.databaseTriggers) {
        for (String tableName: filter.tableNames()) {
          writeVersions.bind(tableName, filter.version());
          database.executeInsert(writeVersions.getTable(), writeVersions);
        }
      }

      // If a drop, create, parse or write fails before this mark, ending the transaction rolls
      // everything back and the cached flag stays true.
      transaction.markSuccessful();
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      transaction.end();
    }
    this.requiresSyntheticTableRebuild = false;
    SharedLogger.Logger.debug("Rebuilt SyntheticTables in %d ms.", clock.getElapsedRealtime() - startTime);
  }

  /**
   * Compares the stored table versions with the tables and versions the current triggers declare,
   * caching the answer until rebuildSyntheticTables clears it.
   */
  @Override
  public boolean requiresSyntheticTableRebuild() {
    if (this.requiresSyntheticTableRebuild != null) {
      return this.requiresSyntheticTableRebuild;
    }
    SupportSQLiteDatabase db = database.getReadableDatabase();
    Map<String, Long> tableToTableVersionMapFromDatabase = new HashMap<>();
    Map<String, DatabaseTrigger> mapOfExpectedTables = new LinkedHashMap<>();
    SqlDelightQuery query = DatabaseTriggerTableVersion.FACTORY.readVersions();
    try (Cursor tableVersions = db.query(query)) {
      DatabaseTriggerTableVersionModel.Mapper<DatabaseTriggerTableVersion> versionsMapper = DatabaseTriggerTableVersion.FACTORY.readVersionsMapper();
      while (tableVersions.moveToNext()) {
        DatabaseTriggerTableVersion version = versionsMapper.map(tableVersions);
        tableToTableVersionMapFromDatabase.put(version.table_name_(), version.version());
      }
    }
    // Any trigger table with no stored version row marks that trigger for rebuild.
    for (DatabaseTrigger trigger : this.databaseTriggers) {
      for (String tableName: trigger.tableNames()) {
        mapOfExpectedTables.put(tableName, trigger);
        if (!tableToTableVersionMapFromDatabase.containsKey(tableName)) {
          this.storeFiltersToRebuild.add(trigger);
        }
      }
    }

    // For example stored {a:1, b:2} with triggers declaring a at version 1 and c gives: c missing,
    // so its trigger is rebuilt; b no longer declared, so b is dropped; a unchanged. Had a been
    // stored at version 0, all of its trigger's tables would be dropped and that trigger rebuilt.
    for (Map.Entry<String, Long> entry : tableToTableVersionMapFromDatabase.entrySet()) {
      DatabaseTrigger expectedTrigger = mapOfExpectedTables.get(entry.getKey());
      if (expectedTrigger == null) {
        this.tablesToDrop.add(entry.getKey());
      } else if (!entry.getValue().equals(expectedTrigger.version())) {
        this.tablesToDrop.addAll(expectedTrigger.tableNames());
        this.storeFiltersToRebuild.add(expectedTrigger);
      }
    }
    this.requiresSyntheticTableRebuild = !this.storeFiltersToRebuild.isEmpty() || !this.tablesToDrop.isEmpty();
    return this.requiresSyntheticTableRebuild;
  }

  /**
   * If a version sync is still open, its transaction is closed without being marked successful, so
   * the sync's uncommitted writes roll back before the database closes.
   */
  @Override
  public void close() {
    if (isVersionSyncInProgress) {
      isVersionSyncInProgress = false;
      currentTransaction.close();
      currentTransaction = null;
    }
    database.close();
  }

  /**
   * Writes through the InsertOrReplace statement keyed by id and type identifier, so a new blob
   * takes the place of any row already stored under that key.
   */
  private static <T extends ModelObject> void writeObject(BriteDatabase db, T obj) {
    byte[] blob = obj.toByteArray();
    ModelObjectType type = obj.getType();
    SerumObjectModel.InsertOrReplace insertStatement = new SerumObjectModel.InsertOrReplace(db.getWritableDatabase());
    insertStatement.bind(obj.getKey().getId(), type.getStableIdentifier(), blob);
    db.executeInsert(insertStatement.getTable(), insertStatement);
    SharedLogger.Logger.debug(
        "Updated %s of type %s from table %s",
        obj.getKey().getId(), obj.getKey().getType(), insertStatement.getTable());
  }

  /**
   * Removes the stored row matching both id and type identifier; a key with no row changes
   * nothing.
   */
  private static void deleteObjectAndRelations(BriteDatabase db, ModelObjectKey<?> key) {
    SerumObjectModel.DeleteObject deleteStatement = new SerumObjectModel.DeleteObject(db.getWritableDatabase());
    deleteStatement.bind(key.getId(), key.getType().getStableIdentifier());
    db.executeUpdateDelete(deleteStatement.getTable(), deleteStatement);
    SharedLogger.Logger.debug(
        "Deleted %s of type %s from table %s",
        key.getId(), key.getType(), deleteStatement.getTable());
  }

  /**
   * Blank ids are rejected because objects are stored and looked up by id.
   */
  private static <T extends ModelObject> void requireId(T obj) {
    if (StringUtils.isBlank(obj.getKey().getId())) {
      throw new IllegalArgumentException("Object has no ID");
    }
  }
}
