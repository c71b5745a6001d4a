package com.squareup.shared.catalog.sync;

import com.google.j2objc.annotations.ObjectiveCName;

/**
 * Factory that provides instances of successful {@link SyncResult}, or failed SyncResult with
 * {@link SyncError} helping to determine the reason of the error.
 *
 * A failed {@link SyncResult} that represents a failed result from async call, will be surfaced
 * as a {@link com.squareup.shared.catalog.CatalogException} after
 * {@link SyncResult#get()} is called.
 *
 */
@ObjectiveCName("CTGSyncResults")
public class SyncResults {

  /**
   * Returns a Synced result.
   *
   * Note for Syncer: If you do not have any result for {@code ResultType}, but still want to
   * notify the return of a succesfully synced action, please use {@code SyncResults.empty()}.
   *
   * @param result The result of the sync action returned.
   * @return The successful synced result.
   */
  public static <ResultType> SyncResult<ResultType> of(ResultType result) {
    // A null error marks the result as successful. The result value itself may also be null.
    return new SyncResult<ResultType>(result, null);
  }

  /**
   * Returns an empty SyncResult, notifying the caller that the sync is successfully complete
   * without a result.
   *
   * @return An empty SyncResult.
   */
  public static <ResultType> SyncResult<ResultType> empty() {
    // An empty result is the same as of(null): a success whose value is null.
    return of(null);
  }

  /**
   * Gives an error of the current sync.
   *
   * @param error The error of current sync action.
   * @return A failed result from the async sync call.
   */
  public static <ResultType> SyncResult<ResultType> error(SyncError error) {
    // A failure carries no value. Only the error separates it from empty().
    return new SyncResult<ResultType>(null, error);
  }

}
