/*
 * Exposes the message units for a placement id as an Observable of results, each holding either
 * the list of units or an error message.
 */
package com.squareup.communications

import com.squareup.protos.messageservice.service.MessageUnit

import io.reactivex.Observable

interface MessageUnitsRepository {
  fun messageUnits(placementId: String): Observable<Result>

  sealed class Result {
    data class Success(
      val messageUnits: List<MessageUnit>
    ) : Result()

    data class Failure(
      val errorMessage: String
    ) : Result()
  }
}
