package com.squareup.shared.catalog.sync;

import com.google.j2objc.annotations.ObjectiveCName;
import com.squareup.shared.catalog.CatalogException;
import com.squareup.shared.catalog.logging.CatalogLogger;

import java.util.concurrent.Executor;

import shadow.com.squareup.api.rpc.Error;
import shadow.com.squareup.api.sync.SyncErrorCode;
import shadow.com.squareup.wire.Wire;

/**
 * Task provides callback assistance for {@link CatalogSync}.
 *
 */
@ObjectiveCName("CTGSyncTasks")
public class SyncTasks {

  /**
   * An exception terminator reports any failed sync callback.
   */
  private static final SyncCallback<Void> EXPLODE_ON_EXCEPTION = new SyncCallback<Void>() {
    @Override
    public void call(SyncResult<Void> syncResult) {
      // The value is thrown away. The call only exists so that a failed result throws on the
      // callback executor's thread.
      syncResult.get();
    }
  };

  /**
   * An exception terminator reports any failed sync callback.
   *
   * @return A throwing callback, which throws on failed result.
   */
  public static SyncCallback<Void> explodeOnException() {
    // Every caller gets the same shared instance, which is fine because it holds no state.
    return EXPLODE_ON_EXCEPTION;
  }

  // Static utility class; not instantiable.
  private SyncTasks() {
    throw new AssertionError();
  }

  /**
   * A delegator responsible with delivering the callback at the appropriate thread, handling the
   * case that the task is completed in a background thread.
   *
   * @param callbackExecutor The executor to execute the callback.
   * @param callback The callback to respond when the sync task is completed.
   * @param <T> The type of sync task result.
   */
  public static <T> void syncComplete(
      Executor callbackExecutor,
      final SyncCallback<T> callback,
      final SyncResult<T> syncResult) {
    // The callback runs on whatever thread the executor picks. A direct executor would run it on
    // the caller's own thread.
    callbackExecutor.execute(new Runnable() {
      @Override
      public void run() {
        callback.call(syncResult);
      }
    });
  }

  /**
   * Responds to the callback with an empty successful result.
   *
   * @param callbackExecutor The executor to execute the callback.
   * @param callback The callback to respond when the sync task is completed.
   */
  public static void syncSucceed(Executor callbackExecutor, final SyncCallback<Void> callback) {
    syncComplete(callbackExecutor, callback, SyncResults.<Void>empty());
  }

  /**
   * Surfaces a {@link SyncError} in the {@link SyncResult} to the callback.
   *
   * @param callbackExecutor The executor to execute the callback.
   * @param callback The callback to respond when the sync task is completed.
   */
  public static <T> void syncFailWithError(Executor callbackExecutor,
      final SyncCallback<T> callback, final SyncError error) {
    syncComplete(callbackExecutor, callback, SyncResults.<T>error(error));
  }

  /**
   * Responds to the callback as a completed task with an exception. The
   * exception can be rethrown by calling {@link SyncResult#get()} in the taking callback.
   *
   * @param callbackExecutor The executor to execute the callback.
   * @param callback The callback to respond when the sync task is completed.
   */
  public static <T> void syncFailWithException(
      Executor callbackExecutor,
      final SyncCallback<T> callback,
      final Throwable t) {
    syncComplete(callbackExecutor, callback, new SyncFailure<T>(t));
  }

  /**
   * A server error code takes precedence: once it is set, the sync error code is never looked at.
   */
  static SyncResult<Void> handleRpcError(CatalogSync sync, Error error) {
    // A missing description becomes an empty string, so messages never end in "null".
    String errorDescription = Wire.get(error.description, "");
    if (error.server_error_code != null) {
      Error.ServerErrorCode serverErrorCode = error.server_error_code;
      // Only INTERNAL_SERVER_ERROR counts as a server fault. Unlike ErrorType.fromRpcError, every
      // other server code is reported as CATALOG_CLIENT here.
      SyncError.ErrorType errorType = serverErrorCode == Error.ServerErrorCode.INTERNAL_SERVER_ERROR
          ? SyncError.ErrorType.CATALOG_SERVER : SyncError.ErrorType.CATALOG_CLIENT;
      String errorMessage = "Catalog Server Error [" + serverErrorCode + "]: " + errorDescription;
      return SyncResults.error(new SyncError(errorType, errorMessage));
    }

    // If neither code is set, the error is treated as an expired session.
    SyncErrorCode syncErrorCode = Wire.get(error.sync_error_code, SyncErrorCode.SESSION_EXPIRED);
    String errorMessage = "Catalog Sync Error [" + syncErrorCode + "]: " + errorDescription;
    CatalogLogger.Logger.debug(errorMessage);

    SyncResult<Void> fail;
    switch (syncErrorCode) {
      // Both SESSION_EXPIRED and UNAUTHORIZED return an empty success, so the caller sees no
      // failure. The session request or the remote log is the only trace left.
      case SESSION_EXPIRED:
        // Request a new session id and report an empty result.
        fail = SyncResults.empty();
        sync.requestNewSessionId();
        break;
      case UNAUTHORIZED:
        // Log remotely and report an empty result.
        fail = SyncResults.empty();
        CatalogLogger.Logger.remoteLog(
            new CatalogException(errorMessage), "Catalog received an UNAUTHORIZED response");
        break;
      default:
        fail = SyncResults.error(new SyncError(SyncError.ErrorType.CATALOG_CLIENT, errorMessage));
        break;
    }
    return fail;
  }

  /**
   * A final result of a sync task which represent an exception throwing.
   */
  public static final class SyncFailure<T> extends SyncResult<T> {
    private final Throwable t;

    public SyncFailure(Throwable t) {
      // The base result and error are both null. The failure lives only in t, and get() is
      // overridden so that it never returns normally.
      super(null, null);
      this.t = t;
    }

    @Override
    public T get() throws CatalogException {
      // A CatalogException is rethrown unchanged. Any other Throwable, or a null t, is wrapped, so
      // get() throws only CatalogException.
      if (t instanceof CatalogException) {
        throw (CatalogException) t;
      } else {
        throw new CatalogException(t);
      }
    }
  }

}
