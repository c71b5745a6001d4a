/*
 * Declares the reader-management API: BLE discovery, connection, forgetting and teardown, plus
 * Observable streams of reader state, errors and initialization status.
 */
package com.squareup.cardreaders

import com.squareup.blescan.BleOperationResult
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import io.reactivex.Observable

interface Cardreaders {
  @Deprecated(message = "Only for use in legacy code")
  fun disconnect(cardreader: BleCardreaderIdentifier)
  fun cancelBleDiscovery()

  fun discoverBleCardreaders(timeoutMillis: Int)
    : BleOperationResult<Observable<List<BleCardreaderIdentifier>>>

  fun connect(cardreader: BleCardreaderIdentifier): BleOperationResult<Observable<PairingState>>
  fun forget(cardreader: BleCardreaderIdentifier)
  fun destroy()
  fun retrySecureSession()

  val cardreadersState: Observable<CardreadersState>
  val errors: Observable<Error>
  val initializationState: Observable<InitializationStatus>

  val isInitialized: Boolean

  fun initialize(params: CardreaderInitParameters)

  /**
   * INITIALIZING and INITIALIZED both implement Happy, so callers can read params from either
   * without checking which one it is. FAILED_TO_INITIALIZE carries only a reported ABI string and
   * has no params.
   */
  sealed class InitializationStatus {
    object NOT_INITIALIZED : InitializationStatus()
    interface Happy {
      val params: CardreaderInitParameters
    }
    data class INITIALIZING(override val params: CardreaderInitParameters) : InitializationStatus(),
        Happy
    data class INITIALIZED(override val params: CardreaderInitParameters) : InitializationStatus(),
        Happy
    data class FAILED_TO_INITIALIZE(val reportedAbi: String) : InitializationStatus()
  }

  /**
   * Each value holds the full reader collection together with the reason for the change. For
   * CardreaderUpdated, both the previous and the new Cardreader are kept, so a subscriber can
   * compare them.
   */
  data class CardreadersState(
    val allCardreaders: Collection<Cardreader>,
    val updateReason: StateUpdateReason
  ) {
    sealed class StateUpdateReason {
      object NoChange : StateUpdateReason()

      data class CardreaderAdded(val addedCardreader: Cardreader) : StateUpdateReason()
      data class CardreaderRemoved(val removedCardreader: Cardreader) : StateUpdateReason()
      data class CardreaderUpdated(
        val previousState: Cardreader,
        val newState: Cardreader
      ) : StateUpdateReason()
    }
  }
}
