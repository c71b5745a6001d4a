/*
 * Represents a connected legacy smart reader as a ConnectedSmart cardreader, keeping a snapshot of
 * its identity, firmware readiness, payment readiness, battery, card presence and tamper state in
 * read-only fields. Commands go out through sendMessage, which turns each payment message into a
 * direct call on the CardReader held by paymentMessages. Payment output comes back through the
 * same Messages object's stream. Because every field is a val, a different state needs a new
 * instance, for example from copy.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReader
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.CancelPayment
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.CheckCardPresence
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.EnableSwipePassthrough
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.InitializePaymentFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.ProcessARPC
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectAccountType
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectApplication
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SendReaderPowerupHint
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartEmvPaymentInteraction
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartTmnPaymentInteraction
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.TmnSendBytesToReader
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput
import com.squareup.cardreader.toSwigEnum
import io.reactivex.Observable

/**
 * As a data class, equality and hashCode cover all ten constructor fields, paymentMessages
 * included, so two snapshots of one reader are equal only when every state field also matches.
 */
internal data class ConnectedSmartLegacyCardreader(
  override val identifier: CardreaderIdentifier,
  override val type: CardreaderType,
  override val serialNumber: String,
  override val firmwareVersion: String,
  override val fwupState: FirmwareUpdateReadiness,
  val paymentMessages: Messages,
  override val paymentReadiness: PaymentReadiness,
  override val batteryState: BatteryState,
  override val cardInserted: Boolean,
  override val tamperState: TamperState
) : Cardreader.Connected.ConnectedSmart() {
  /**
   * Taken once at construction, so commands and the messages stream always go through the same
   * Messages object.
   */
  private val cardreader: CardReader = paymentMessages.cardreader

  /**
   * Read through a getter on each access rather than stored, so it always returns the stream
   * paymentMessages currently exposes.
   */
  override val messages: Observable<PaymentFeatureOutput>
    get() = paymentMessages.messages

  override fun identify() {
    cardreader.identify()
  }

  override fun sendMessage(message: PaymentFeatureMessage) {
    // Each handled message maps to one CardReader call, with brand and account type converted to
    // the reader's enum form. InitializePaymentFeature and CheckCardPresence have no mapping and
    // throw IllegalArgumentException, so callers must not send them here.
    when (message) {
      is StartEmvPaymentInteraction ->
        cardreader.startPayment(message.amountAuthorized, message.timeMillis)
      is StartTmnPaymentInteraction -> cardreader.startTmnPayment(
          message.brandId.toSwigEnum(), message.transactionId, message.amountAuthorized)
      // CancelPayment is matched by equality, without is, because it is a single object rather
      // than a class with fields.
      CancelPayment -> cardreader.cancelPayment()
      is SelectApplication -> cardreader.selectApplication(message.application)
      is ProcessARPC -> cardreader.processARPC(message.data)
      is EnableSwipePassthrough -> cardreader.enableSwipePassthrough(message.enable)
      is SendReaderPowerupHint -> cardreader.sendPowerupHint(message.timeoutSeconds)
      is SelectAccountType -> cardreader.selectAccountType(message.accountType.toSwigEnum())
      is TmnSendBytesToReader -> cardreader.sendTmnDataToReader(message.tmnBytes)
      is InitializePaymentFeature, CheckCardPresence -> throw IllegalArgumentException()
    }.let {} // Ensure exhaustive `when`.
  }
}
