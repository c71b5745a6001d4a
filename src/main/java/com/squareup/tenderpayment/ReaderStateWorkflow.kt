/*
 * Exposes a stream of connected-reader capability sets. It refreshes whenever the list of reader
 * states changes and whenever any current reader's in-payment relay fires.
 */
package com.squareup.tenderpayment

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.cardreader.CardReaderHubUtils.ConnectedReaderCapabilities
import com.squareup.settings.server.Features
import com.squareup.ui.settings.paymentdevices.CardReaderOracle
import com.squareup.ui.settings.paymentdevices.CardReaderOracleFilters
import com.squareup.ui.settings.paymentdevices.ReaderState

import io.reactivex.Observable

/** Re-evaluates the capabilities whenever any reader's in-payment status changes. */
fun CardReaderOracle.readerCapabilities(features: Features):
    Observable<Set<ConnectedReaderCapabilities>> {
  // switchMap drops the relays from the previous state list, so only triggers from the current
  // readers are heard. startWith(Unit) makes each new list produce capabilities at once, even when
  // no reader exposes a relay. Every trigger maps to the same states snapshot before the
  // capability filter runs.
  return readerStates()
      .switchMap { states: Collection<ReaderState> ->
        val isInPaymentTriggers = mutableListOf<PublishRelay<Unit>>()
        for (state in states) {
          state.cardReaderInfo?.isInPaymentChanged
              ?.let { isInPaymentTriggers.add(it) }
        }
        Observable.merge(isInPaymentTriggers)
            .startWith(Unit)
            .map(StatesProvider(states))
            .compose(CardReaderOracleFilters.asCapabilities(features))
      }
}
