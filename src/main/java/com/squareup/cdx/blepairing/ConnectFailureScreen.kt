/*
 * Holds the failure message and the OK-button callback for the failure dialog.
 */
package com.squareup.cdx.blepairing

import shadow.com.squareup.workflow.legacy.V2Screen

data class ConnectFailureScreen(
  val message: String,
  val onDismissClicked: () -> Unit
) : V2Screen
