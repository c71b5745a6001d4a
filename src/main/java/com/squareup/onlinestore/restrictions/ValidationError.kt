/*
 * Wraps one OnlineCheckoutItemValidationError type, and equality compares only that type.
 */
package com.squareup.onlinestore.restrictions

data class ValidationError(val errorType: OnlineCheckoutItemValidationError)
