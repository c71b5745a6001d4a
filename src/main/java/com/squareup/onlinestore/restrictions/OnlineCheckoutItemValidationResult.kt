/*
 * Outcome of item validation: Success, or Failure carrying the collected errors.
 */
package com.squareup.onlinestore.restrictions

sealed class OnlineCheckoutItemValidationResult {
  object Success : OnlineCheckoutItemValidationResult()
  data class Failure(val errors: List<ValidationError>) : OnlineCheckoutItemValidationResult()
}
