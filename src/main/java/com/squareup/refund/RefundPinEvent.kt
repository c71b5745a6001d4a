/*
 * A closed set of PIN-request events for a refund. Each carries the card reader's info, plus
 * either PinRequestData (SoftwarePinRequested) or secure-touch request data
 * (HardwarePinRequested).
 */
package com.squareup.refund

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.PinRequestData
import com.squareup.securetouch.SecureTouchPinRequestData

sealed class RefundPinEvent {
  data class SoftwarePinRequested(
    val cardReaderInfo: CardReaderInfo,
    val pinRequestData: PinRequestData
  ) : RefundPinEvent()

  data class HardwarePinRequested(
    val cardReaderInfo: CardReaderInfo,
    val secureTouchPinRequestData: SecureTouchPinRequestData
  ) : RefundPinEvent()
}
