/*
 * Holds the counter value from a ticket-identifier server response.
 */
package com.squareup.tickets

data class TicketIdentifierResponse(
  val counter: Int
)
