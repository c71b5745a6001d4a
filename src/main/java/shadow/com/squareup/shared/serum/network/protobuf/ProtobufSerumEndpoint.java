/*
 * Speaks the sync protocol over batched RPCs. createSession and put only queue an id-stamped
 * request with a pending result, and nothing reaches the network until a get is subscribed. That
 * get copies the queue under the enqueuedRequests lock and appends itself. It stamps every request
 * with the current request scope and sends the whole batch on the network scheduler. Responses are
 * walked in order: earlier ones complete their queued results and leave the queue, and the get's
 * own response becomes the get result, while any failure along the way errors and drops every
 * result still queued.
 */
package shadow.com.squareup.shared.serum.network.protobuf;

import androidx.annotation.GuardedBy;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

import shadow.com.squareup.api.rpc.Rpc;
import shadow.com.squareup.api.sync.Sync;
import shadow.com.squareup.shared.serum.concurrency.NetworkThread;
import shadow.com.squareup.shared.serum.model.ModelObject;
import shadow.com.squareup.shared.serum.model.ModelObjectKey;
import shadow.com.squareup.shared.serum.model.protobuf.ProtobufModelObject;
import shadow.com.squareup.shared.serum.model.protobuf.ProtobufModelObjectRegistry;
import shadow.com.squareup.shared.serum.network.ObjectChangeSet;
import shadow.com.squareup.shared.serum.network.SerumEndpoint;
import shadow.com.squareup.shared.serum.network.SyncError;
import shadow.com.squareup.shared.serum.network.WritableSessionState;
import shadow.com.squareup.shared.serum.scopes.SyncClientScope;
import shadow.com.squareup.shared.serum.util.Pair;
import shadow.com.squareup.shared.utils.PreconditionUtils;

@SyncClientScope
public class ProtobufSerumEndpoint implements SerumEndpoint {

  /**
   * Service and method names copied into each Rpc.Request built below.
   */
  private static final String SYNC_SERVICE = "SyncService";
  private static final String SYNC_METHOD_CREATE_SESSION = "CreateSession";
  private static final String SYNC_METHOD_PUT = "Put";
  private static final String SYNC_METHOD_GET = "Get";

  /**
   * Sent as the apiVersion extension on every create-session, put and get request.
   */
  private static final Sync.ApiVersion API_VERSION = Sync.ApiVersion.VERSION_1;
  private static final Sync.CreateSessionRequest EMPTY_CREATE_SESSION_REQUEST =
      Sync.CreateSessionRequest.getDefaultInstance();

  /**
   * Access to this queue requires locking over the queue.
   */
  @GuardedBy("itself")
  private final Queue<Rpc.Request> enqueuedRequests = new LinkedList<>();
  /**
   * Access to this map requires locking over enqueuedRequests.
   */
  @GuardedBy("enqueuedRequests")
  private final Map<Long, SingleObserver<Rpc.Response>> singleObserversByRequestId = new LinkedHashMap<>();

  /**
   * Last id handed out; getNextRequestId pre-increments, so the first request gets 1. Only touched
   * while holding the enqueuedRequests lock.
   */
  private long requestId = 0;

  private final ProtobufModelObjectRegistry modelObjectRegistry;
  private final ProtobufBatchService batchDispatcher;
  private final Observable<Sync.RequestScope> userRequestScope;
  private final Scheduler networkScheduler;

  @Inject
  public ProtobufSerumEndpoint(ProtobufModelObjectRegistry modelObjectRegistry,
      ProtobufBatchService batchDispatcher, Observable<Sync.RequestScope> userRequestScope,
      @NetworkThread Scheduler networkScheduler) {
    this.modelObjectRegistry = modelObjectRegistry;
    this.batchDispatcher = batchDispatcher;
    this.userRequestScope = userRequestScope;
    this.networkScheduler = networkScheduler;
  }

  @Override public String serviceName() {
    return "ProtobufBatchService";
  }

  @Override public boolean readOnly() {
    return false;
  }

  /**
   * The request is queued as soon as createSession is called, not on subscription, and the
   * SingleSubject keeps the outcome for a later subscriber. It travels with the next get batch,
   * and the mapping to CreateSessionResponse runs only when subscribed.
   */
  @Override public Single<CreateSessionResponse> createSession() {
    return enqueueStrictOrderRequest(createCreateSessionRequest()).map(response -> {
      Sync.CreateSessionResponse createSessionResponse = response.getExtension(Sync.createSessionResponse);
      return CreateSessionResponse.create(createSessionResponse.getSessionId());
    });
  }

  /**
   * Queued immediately like createSession; the Completable finishes only when a later get
   * dispatches the matching response.
   */
  @Override public Completable put(PutRequest request) {
    ObjectChangeSet changeSet = request.getObjectChangeSet();
    Rpc.Request rpcRequest = createPutRequest(changeSet.getUpdateObjects(),
        changeSet.getDeletedObjects(), request.getWritableSessionState());
    return enqueueStrictOrderRequest(rpcRequest).toCompletable();
  }

  /**
   * Unlike put, this chain is cold: nothing is queued or sent until the returned Single is
   * subscribed, and each subscription builds and sends its own batch.
   */
  @Override public Single<GetResponse> get(GetRequest getRequest) {
    return flushPendingRequestsAndInvokeRead(createRpcRequest(getRequest))
        .map(response -> {
          Sync.GetResponse getResponse = response.getExtension(Sync.getResponse);
          ObjectChangeSet changeSet = getModelObjectsAndTombstonesFromGetResponse(response);
          return GetResponse.createForToken(getResponse.getCurrentServerVersion(),
              changeSet, getResponse.getSyncToken(), getResponse.getSyncAgainImmediately());
        });
  }

  private Rpc.Request createCreateSessionRequest() {
    return Rpc.Request.newBuilder()
        .setExtension(Sync.createSessionRequest, EMPTY_CREATE_SESSION_REQUEST)
        .setExtension(Sync.apiVersion, API_VERSION)
        .setServiceName(SYNC_SERVICE)
        .setMethodName(SYNC_METHOD_CREATE_SESSION)
        .build();
  }

  /**
   * Updated objects are added before tombstones, so one put lists changes first and deletions
   * after. Each updated object must be a ProtobufModelObject or the cast throws
   * ClassCastException. The session id and seq travel as a separate writableSessionState
   * extension.
   */
  private Rpc.Request createPutRequest(List<ModelObject<?>> objectsToSync,
      List<ModelObjectKey<?>> keysToSync, WritableSessionState writableSessionState) {
    Sync.PutRequest.Builder putRequestBuilder = Sync.PutRequest.newBuilder();
    for (ModelObject<?> objectToSync : objectsToSync) {
      ProtobufModelObject<?> object = (ProtobufModelObject<?>) objectToSync;
      putRequestBuilder.addObjects(object.getObjectWrapper());
    }

    for (ModelObjectKey<?> keyToSync : keysToSync) {
      putRequestBuilder.addObjects(modelObjectRegistry.createTombstone(keyToSync));
    }

    Sync.WritableSessionState writableSessionStateProto = Sync.WritableSessionState.newBuilder()
        .setSeq(writableSessionState.getSeq())
        .setSessionId(writableSessionState.getSessionId())
        .build();

    return Rpc.Request.newBuilder()
            .setServiceName(SYNC_SERVICE)
            .setMethodName(SYNC_METHOD_PUT)
            .setExtension(Sync.putRequest, putRequestBuilder.build())
            .setExtension(Sync.apiVersion, API_VERSION)
            .setExtension(Sync.writableSessionState, writableSessionStateProto)
            .build();
  }

  private Rpc.Request createRpcRequest(GetRequest getRequest) {
    Sync.GetRequest.Builder getRequestBuilder = Sync.GetRequest.newBuilder();
    getRequestBuilder.setAppliedServerVersion(getRequest.getLastAppliedServerVersion());
    // The sync token is optional: when null the field stays unset and only the applied server
    // version is sent.
    if (getRequest.getSyncToken() != null) {
      getRequestBuilder.setSyncToken(getRequest.getSyncToken());
    }
    return Rpc.Request.newBuilder()
        .setServiceName(SYNC_SERVICE)
        .setMethodName(SYNC_METHOD_GET)
        .setExtension(Sync.getRequest, getRequestBuilder.build())
        .setExtension(Sync.apiVersion, API_VERSION)
        .build();
  }

  /**
   * Callers must hold the enqueuedRequests lock; both callers do, which keeps ids unique and
   * increasing in queue order.
   */
  private long getNextRequestId() {
    return ++requestId;
  }

  /**
   * Example: a put gets id 1 and a createSession id 2, then this get gets id 3 and the batch is
   * [1, 2, 3]. Queued requests are copied, not removed, so a put queued while the batch is in
   * flight stays queued behind them for the next get.
   */
  private Single<Rpc.Response> flushPendingRequestsAndInvokeRead(Rpc.Request getRequest) {
    // Only the first request scope emitted is used; if the observable completes empty,
    // singleOrError fails the get with NoSuchElementException and the queued results are failed
    // too.
    return userRequestScope
        .take(1)
        .singleOrError()
        .map(requestScopeUpdate -> {
          final Long responseId;
          final Rpc.RequestBatch.Builder requestBatchBuilder;
          // Acquire a lock for the enqueuedRequests so new puts don't modify the queue.
          synchronized (enqueuedRequests) {
            // Grab the next requestId
            responseId = getNextRequestId();
            // Add the id to the get request.
            Rpc.Request requestWithId = getRequest.toBuilder().setId(responseId).build();

            // Add all requests to the batch
            requestBatchBuilder = Rpc.RequestBatch.newBuilder()
                .addAllRequest(enqueuedRequests)
                .addRequest(requestWithId);
          }
          // Runs outside the lock since it only rewrites the builder, which already holds its own
          // list of the requests.
          Rpc.RequestBatch.Builder batchWithRequestScope =
              augmentBatchWithRequestScope(requestBatchBuilder, requestScopeUpdate);

          return new Pair<>(responseId, batchWithRequestScope.build());
        })
        .observeOn(networkScheduler)
        .flatMap(pair ->
            batchDispatcher.invokeBatch(pair.second)
                .map(responseBatch -> {
                  // A batch-level error fails the get itself; doOnError then fails every queued
                  // request with that same SyncError.
                  if (responseBatch.hasError()) {
                    SyncError.ErrorType errorType =
                        ProtobufErrors.fromRpcError(responseBatch.getError());
                    // Don't need to handle for each request, if the batch itself errored.
                    throw new SyncError(errorType, "batch error");
                  }
                  return responseBatch.getResponseList();
                })
                .map(list -> new Pair<>(pair.first, list))
        )
        .map(pair -> {
          // Responses ahead of the get's belong to queued requests in queue order, and each is
          // handed to dequeueAndInvokePutResponse before the get returns.
          for (Rpc.Response response : pair.second) {
            // This particular response is always last in the list.
            if (response.getId() == pair.first) {
              if (response.hasError()) {
                SyncError.ErrorType errorType =
                    ProtobufErrors.fromRpcError(response.getError());
                throw new SyncError(errorType, "request error");
              }
              return response;
            }
            dequeueAndInvokePutResponse(response);
          }

          // Reached when the batch holds no response with the get's id; doOnError then fails
          // everything still queued.
          throw new SyncError(SyncError.ErrorType.SERUM_UNKNOWN, "couldn't find a matching responseId");
        })
        .doOnError(this::flushEnqueuedRequestsFromError);
  }

  /**
   * Assigns the id, queues the request and registers its result under one lock, so queue order and
   * map contents always agree. The returned subject is completed or failed later by
   * dequeueAndInvokePutResponse or flushEnqueuedRequestsFromError.
   */
  private SingleSubject<Rpc.Response> enqueueStrictOrderRequest(Rpc.Request singlePutRequest) {
    SingleSubject<Rpc.Response> newObserver = SingleSubject.create();
    synchronized (enqueuedRequests) {
      long newRequestId = getNextRequestId();
      Rpc.Request requestWithId = singlePutRequest.toBuilder().setId(newRequestId).build();
      enqueuedRequests.add(requestWithId);
      // Track the new observer by its request id.
      singleObserversByRequestId.put(newRequestId, newObserver);
      return newObserver;
    }
  }

  private void dequeueAndInvokePutResponse(Rpc.Response response) {
    final SingleObserver<Rpc.Response> observer;
    final Rpc.Request currResponseRequest;
    long responseId = response.getId();
    synchronized (enqueuedRequests) {
      // No entry means a flush already failed and removed this request, so the response is dropped
      // and the queue left as is.
      if (!singleObserversByRequestId.containsKey(responseId)) {
        // We've already error'ed out this response.
        return;
      }
      observer = singleObserversByRequestId.remove(responseId);
      // Responses are taken to arrive in queue order, so the head is removed here and its id
      // compared with the response id below.
      currResponseRequest = enqueuedRequests.remove();
    }
    PreconditionUtils.checkState(currResponseRequest.getId() == responseId,
        "We should receive responses in order");
    // Observers are signalled after the lock is released, so subscriber code never runs while
    // holding it.
    if (response.hasError()) {
      observer.onError(new SyncError(ProtobufErrors.fromRpcError(response.getError()), "request error"));
    } else {
      observer.onSuccess(response);
    }
  }

  /**
   * Fails each queued request with the same error in queue order, then empties the map, so a late
   * response for any of them is ignored by dequeueAndInvokePutResponse.
   */
  private void flushEnqueuedRequestsFromError(Throwable error) {
    synchronized (enqueuedRequests) {
      while (!enqueuedRequests.isEmpty()) {
        Rpc.Request errored = enqueuedRequests.remove();
        // Erroring each observable inside the loop to avoid allocating a
        // new map. We call clear below once we're finished.
        singleObserversByRequestId.get(errored.getId()).onError(error);
      }
      singleObserversByRequestId.clear();
    }
  }

  /**
   * Wrappers marked deleted become tombstone keys and the rest become model objects, each list
   * keeping response order.
   */
  private ObjectChangeSet getModelObjectsAndTombstonesFromGetResponse(Rpc.Response response) {
    Sync.GetResponse getResponse = response.getExtension(Sync.getResponse);
    List<ModelObject<?>> modelObjects = new ArrayList<>();
    List<ModelObjectKey<?>> tombstones = new ArrayList<>();
    for (Sync.ObjectWrapper objectWrapper : getResponse.getObjectsList()) {
      if (objectWrapper.getDeleted()) {
        tombstones.add(modelObjectRegistry.keyFromWrapper(objectWrapper));
      } else {
        modelObjects.add(modelObjectRegistry.objectFromWrapper(objectWrapper));
      }
    }
    return ObjectChangeSet.create(modelObjects, tombstones);
  }

  /**
   * Sets the scope extension on every request in the batch, queued puts and the get alike,
   * replacing each entry in place by index.
   */
  private static Rpc.RequestBatch.Builder augmentBatchWithRequestScope(Rpc.RequestBatch.Builder builder,
      Sync.RequestScope requestScopeUpdate) {
    int requestsSize = builder.getRequestCount();
    for (int i = 0; i < requestsSize; i++) {
      builder.setRequest(i,
          builder.getRequest(i).toBuilder()
              .setExtension(Sync.scope, requestScopeUpdate)
              .build());
    }
    return builder;
  }
}
