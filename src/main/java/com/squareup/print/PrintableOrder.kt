/*
 * Declares the order data that print code reads: dining option, employee token, seat count,
 * non-voided items split into locked and unlocked, ticket note, identifiers, receipt numbers,
 * recipient and timestamps.
 */
package com.squareup.print

import com.squareup.checkout.DiningOption
import com.squareup.util.Res
import java.util.Date

interface PrintableOrder {
  fun getDiningOption(res: Res): DiningOption?

  fun getEmployeeToken(): String?

  fun getEnabledSeatCount(): Int

  fun getNotVoidedLockedItems(): List<PrintableOrderItem>

  fun getNotVoidedUnlockedItems(): List<PrintableOrderItem>

  fun getOpenTicketNote(): String?

  fun getOrderIdentifier(): String?

  fun getReceiptNumbers(): List<String>

  fun getRecipient(): PrintableRecipient?

  var timestampForReprint: Date?

  val timestamp: Date
}
