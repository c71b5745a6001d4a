/*
 * Turns instrument details into card-on-file summaries for payment method selection, one summary
 * per instrument in input order. Each summary holds the formatted name and number, an expired flag
 * computed from the card brand and expiry, and the instrument token.
 */
package com.squareup.tenderpayment

import com.squareup.card.ExpirationHelper
import com.squareup.cardonfile.StoredInstrumentHelper
import com.squareup.checkoutflow.core.selectpaymentmethod.CardOnFileSummary
import com.squareup.protos.client.bills.Cart.FeatureDetails.InstrumentDetails

import java.util.Locale

import javax.inject.Inject

class CardOnFileSummaryFactory
@Inject constructor(
  private val expirationHelper: ExpirationHelper
) {
  fun create(availableInstruments: List<InstrumentDetails>?): List<CardOnFileSummary> {
    // A null list yields an empty result, the same as an empty input.
    availableInstruments ?: return emptyList()

    return availableInstruments.map { instrument: InstrumentDetails ->
      val display = instrument.display_details
      // Formatting with "%s" under Locale.US returns the helper's string unchanged.
      CardOnFileSummary(
          String.format(
              Locale.US,
              "%s",
              StoredInstrumentHelper.formatNameAndNumber(display)
          ),
          expirationHelper.isExpired(display.brand, display.expiry),
          instrument.instrument_token
      )
    }
  }
}
