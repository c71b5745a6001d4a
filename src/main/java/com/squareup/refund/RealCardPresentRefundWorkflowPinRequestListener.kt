/*
 * Turns reader PIN requests into refund PIN events on the shared handler. The reader info and
 * request data are passed along unchanged.
 */
package com.squareup.refund

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.PinRequestData
import com.squareup.cardreader.PinRequestListener
import com.squareup.securetouch.SecureTouchPinRequestData

class RealCardPresentRefundWorkflowPinRequestListener(
  private val handler: CardPresentRefundEvents
) : PinRequestListener {
  override fun onSoftwarePinRequested(
    cardReaderInfo: CardReaderInfo,
    pinRequestData: PinRequestData
  ) {
    // Notify the workflow.
    handler.onPinEvent(RefundPinEvent.SoftwarePinRequested(cardReaderInfo, pinRequestData))
  }

  /**
   * Hardware requests carry secure-touch data instead of PinRequestData, and they map to a
   * separate event type.
   */
  override fun onHardwarePinRequested(
    cardReaderInfo: CardReaderInfo,
    secureTouchPinRequestData: SecureTouchPinRequestData
  ) {
    // Notify the workflow.
    handler.onPinEvent(
        RefundPinEvent.HardwarePinRequested(cardReaderInfo, secureTouchPinRequestData)
    )
  }
}
