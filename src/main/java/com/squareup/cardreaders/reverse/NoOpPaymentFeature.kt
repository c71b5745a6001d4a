/*
 * Implements the PaymentFeature callback interface with bodies that do nothing. Each override
 * returns Unit and keeps no state, so callbacks may arrive in any order, or repeatedly, without
 * effect. Nothing here ever completes, answers or records a payment.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.CardInfo
import com.squareup.cardreader.EmvApplication
import com.squareup.cardreader.PaymentFeature
import com.squareup.cardreader.PaymentTiming

/** A payment feature that ignores every callback. */
class NoOpPaymentFeature : PaymentFeature {
  /**
   * Account selection, like application listing and the auth requests, gets no reply from this
   * class, so anything waiting for one gets no answer from here.
   */
  override fun onAccountSelectionRequired(
      accounts: IntArray,
      languageBytes: ByteArray,
      applicationId: String
  ) = Unit

  override fun onAudioRequest(audioMessageCode: Int) = Unit
  override fun onAudioVisualRequest(audioVisualId: Int) = Unit
  override fun onCardActionRequired(cardActionCode: Int, stdMsgCode: Int) = Unit
  override fun onCardPresenceChanged(present: Boolean, willContinuePayment: Boolean, presenceWasPreviouslyUnknown: Boolean) = Unit
  override fun onCardholderNameReceived(cardInfo: CardInfo) = Unit
  override fun onContactlessEmvAuthRequest(data: ByteArray, cardPresenceRequired: Boolean, cardInfo: CardInfo) = Unit
  override fun onDisplayRequest(displayMessageCode: Int, amount: String, balance: String) = Unit
  override fun onEmvAuthRequest(data: ByteArray, cardPresenceRequired: Boolean, cardInfo: CardInfo) = Unit
  override fun onListApplications(applications: Array<EmvApplication>) = Unit
  /**
   * The completion data, result code, offline flag, card info and timings are all dropped, so
   * nothing is stored for a later caller to read.
   */
  override fun onPaymentComplete(
      data: ByteArray,
      paymentResultCode: Int,
      approvedOffline: Boolean,
      cardInfo: CardInfo?,
      stdMsgCode: Int,
      paymentTimingsArray: Array<PaymentTiming>,
      cardActionCode: Int
  ) = Unit

  /**
   * The swipe passthrough and TMN callbacks, including the balance and miryo data on write notify,
   * are discarded in the same way.
   */
  override fun onSwipePassthrough(data: ByteArray, cardInfo: CardInfo) = Unit
  override fun onTmnAuthRequest(data: ByteArray) = Unit
  override fun onTmnDataToTmn(transactionId: String, data: ByteArray) = Unit
  override fun onTmnTransactionComplete(tmnTransactionResultCode: Int, paymentTimingsArray: Array<PaymentTiming>) = Unit
  override fun onTmnWriteNotify(balanceBefore: Int, amount: Int, miryoData: ByteArray) = Unit
}
