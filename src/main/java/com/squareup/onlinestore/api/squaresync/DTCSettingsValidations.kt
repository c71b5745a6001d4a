/*
 * Validation flag nested in both the settings request and the settings response.
 */
package com.squareup.onlinestore.api.squaresync

data class DTCSettingsValidations(
  val hasValidAddress: Boolean
)
