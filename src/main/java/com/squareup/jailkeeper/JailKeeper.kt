package com.squareup.jailkeeper

import com.squareup.shared.catalog.sync.SyncError
import io.reactivex.Observable

/**
 * Synchronously returns or asynchronously observes the current state.
 */
interface JailKeeper {
  /**
   * Emits whether the jail is unlocked.
   */
  fun isJailUnlocked(): Observable<Boolean>

  /**
   * The current state.
   */
  val state: State

  /**
   * Starts a foreground sync.
   */
  fun foregroundSync(): State

  /**
   * Starts a background sync.
   */
  fun backgroundSync()

  /**
   * Only FAILED carries data; the other states are singletons, so compare them by identity.
   */
  sealed class State {
    object UNKNOWN : State()

    object INITIALIZING : State()

    object SYNCING : State()

    object READY : State()

    data class FAILED(
      val failureReason: Reason
    ) : State() {
      /**
       * CatalogNotReadyAfterSync covers a sync that raised no error but left the catalog unusable.
       */
      sealed class Reason {
        data class CatalogSyncError(val syncError: SyncError) : Reason()
        data class ServiceError(val throwable: Throwable) : Reason()
        object CatalogNotReadyAfterSync : Reason()
      }
    }
  }
}
