package com.squareup.cardreaders

/**
 * Describes the current status of the connection to the cardreader.
 */
sealed class CardreaderConnectionStatus {
  sealed class Disconnected : CardreaderConnectionStatus() {
    object Idle : Disconnected()
    object Searching : Disconnected()
    object Connecting : Disconnected()
  }
  /**
   * commsVersion is a ByteArray, so generated equality compares the array by reference, not
   * contents.
   */
  data class Connected(
    val commsVersion: ByteArray,
    val backendWorkflow: BackendFactory
  ): CardreaderConnectionStatus()
}
