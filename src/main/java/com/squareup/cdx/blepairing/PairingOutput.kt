package com.squareup.cdx.blepairing

/**
 * Events the pairing flow reports upward: rescan, close, or open help.
 */
sealed class PairingOutput {
  data class RestartScan(val shouldManuallySelectReader: Boolean) : PairingOutput()

  object ClosePairingScreen : PairingOutput()

  object OpenPairingHelpScreen : PairingOutput()
}
