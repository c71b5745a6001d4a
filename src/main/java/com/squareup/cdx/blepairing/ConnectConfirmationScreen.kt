/*
 * Holds the title, message and button callbacks that the confirmation dialog shows and calls.
 */
package com.squareup.cdx.blepairing

import shadow.com.squareup.workflow.legacy.V2Screen

data class ConnectConfirmationScreen(
  val title: String,
  val message: String,
  val onConfirmClicked: () -> Unit,
  val onWrongReaderClicked: () -> Unit
) : V2Screen
