package com.squareup.cdx.blepairing

/**
 * The state represents the current phase of an "entire pairing process".
 */
internal sealed class PairingStarterState {
  /** Waiting for a pairing process to start. */
  data class WaitingToStartPairing(
    val shouldManuallySelectReader: Boolean,
  ) : PairingStarterState()

  /** A pairing process is running, identified by its workflow UUID. */
  data class Pairing(
    val pairingWorkflowUuid: String,
    val shouldManuallySelectReader: Boolean,
  ) : PairingStarterState()

  /**
   * Every state carries shouldManuallySelectReader, so the choice is kept while the help screen is
   * showing.
   */
  data class ShowingHelpScreen(
    val shouldManuallySelectReader: Boolean,
  ) : PairingStarterState()
}
