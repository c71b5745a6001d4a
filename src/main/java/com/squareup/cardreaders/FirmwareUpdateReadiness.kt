package com.squareup.cardreaders

/**
 * Firmware update readiness
 */
internal sealed class FirmwareUpdateReadiness {
  /**
   * There is no firmware update in progress and the state of the Cardreader is such that it is
   * ready for a payment.
   */
  object NotUpdating : FirmwareUpdateReadiness()

  /**
   * A firmware update is in progress, but the stage of installation is such that payments may
   * still occur.
   */
  data class UpdatingNonBlocking(val percentage: Int) : FirmwareUpdateReadiness()

  /**
   * The Cardreader is not ready to accept a payment.
   */
  sealed class NotReady : FirmwareUpdateReadiness() {
    /**
     * A firmware update is in progress and a payment cannot be started until the update has
     * completed.
     */
    data class UpdatingBlocking(val percentage: Int) : NotReady()

    /**
     * There is some other reason - besides firmware update - that the Cardreader is not ready
     * to accept a payment.
     */
    object NotReadyFailed : NotReady()
  }
}
