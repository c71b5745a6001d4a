@file:JvmName("RealCardreadersKt")

package com.squareup.cardreaders

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.blescan.BleOperationResult
import com.squareup.cardreaders.Cardreaders.CardreadersState
import com.squareup.util.rx2.mapNotNull
import io.reactivex.Observable

/**
 * Whether a reader with this identifier stays listed while it is idle.
 */
internal fun CardreaderIdentifier.showWhenDisconnected(): Boolean =
    this is CardreaderIdentifier.BleCardreaderIdentifier

/**
 * Tests to see if the reader's state should be included in the currently
 * tracked set of readers.
 */
internal fun CardreaderIdentifier.shouldDisplayInState(state: Cardreader?): Boolean =
    state != null &&
        (showWhenDisconnected() || state !is Cardreader.Idle)

/**
 * Maps the state updates to the [PairingState] of [cardreader], skipping states without one.
 */
fun BehaviorRelay<CardreadersState>.toPairingStateForReader(
  cardreader: CardreaderIdentifier.BleCardreaderIdentifier
): BleOperationResult<Observable<PairingState>> = BleOperationResult.Success(
    mapNotNull {
      // A reader missing from the list, such as one not yet known, maps to null.
      val reader = it.allCardreaders.firstOrNull { it.identifier == cardreader }
      // Idle, Searching and absent readers emit nothing. Subscribers see only Connecting and
      // Connected, once per state update, with repeats not filtered.
      when (reader) {
        is Cardreader.Connecting -> PairingState.Connecting
        is Cardreader.Connected.ConnectedMagstripe,
        is Cardreader.Connected.ConnectedSmart -> PairingState.Connected
        is Cardreader.Idle, is Cardreader.Searching, null -> null
      }
    })
