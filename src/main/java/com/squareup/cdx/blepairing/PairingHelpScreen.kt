package com.squareup.cdx.blepairing

import android.content.Context
import shadow.com.squareup.workflow.legacy.V2Screen

/**
 * A screen to show help information for pairing a card reader.
 */
data class PairingHelpScreen(
  val onHelpVideoClicked: (Context) -> Unit,
  val onCompatibleDevicesClicked: () -> Unit,
  val onSupportCenterClicked: () -> Unit,
  val onBackClicked: () -> Unit
) : V2Screen
