package com.squareup.cardreaders

/**
 * Defines whether or not the reader is in a state where it could accept an
 * incoming payment.
 */
sealed class Readiness {
  /**
   * With no argument, Ready means no firmware update is running.
   */
  data class Ready(
    val firmwareUpdate: FirmwareUpdateReadiness = FirmwareUpdateReadiness.NotUpdating
  ) : Readiness()

  /**
   * Each case is one reason a payment cannot start now. Two cases carry the details.
   */
  sealed class NotReady : Readiness() {
    object NotConnected : NotReady()
    object Tampered : NotReady()
    object InPayment : NotReady()
    object StaleDippedCard : NotReady()
    data class SecureSessionNotReady(val details: SecureSessionReadiness.NotReady) : NotReady()
    data class FirmwareUpdateNotReady(val details: FirmwareUpdateReadiness.NotReady) : NotReady()
  }
}
