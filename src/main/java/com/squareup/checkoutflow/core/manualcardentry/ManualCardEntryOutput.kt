/*
 * Results of manual card entry: exiting, or paying with an entered card.
 */
package com.squareup.checkoutflow.core.manualcardentry

import shadow.com.squareup.Card

sealed class ManualCardEntryOutput {

  object ExitSelected : ManualCardEntryOutput()

  data class PayWithCard(val card: Card) : ManualCardEntryOutput()
}
