/*
 * Rendering for the customer signup settings screen. Its flags default to false and orderedFields
 * to empty, so only onBack is required.
 */
package com.squareup.crm.settings.customersignup

import shadow.com.squareup.workflow.legacy.V2Screen

data class CustomerSignupScreen(
  val showSpinner: Boolean = false,
  val saveEnabled: Boolean = false,
  val isSignupEnabled: Boolean = false,
  val orderedFields: List<String> = listOf(),
  val onBack: () -> Unit
) : V2Screen
