package com.squareup.ui.crm.edit.phone

import shadow.com.squareup.workflow.legacy.Screen

/**
 * Pairs the phone body with an optional dialog.
 */
data class EditCustomerPhoneRendering(
  val body: EditCustomerPhoneBodyRendering,
  val dialog: Screen<*, *>?
)
