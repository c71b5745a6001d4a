/*
 * Declares a Retrofit GET to /1.0/ticket-identifier whose body is read as a
 * TicketIdentifierResponse inside an AcceptedResponse.
 */
package com.squareup.tickets.service

import com.squareup.server.AcceptedResponse
import com.squareup.tickets.TicketIdentifierResponse

import shadow.retrofit2.http.GET

interface TicketIdentifierService {
  @GET("/1.0/ticket-identifier")
  fun getTicketIdentifier(): AcceptedResponse<TicketIdentifierResponse>
}
