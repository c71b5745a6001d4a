/*
 * Turns legacy CardReaderDispatch calls into v2 PaymentFeatureMessage values sent to one reader in
 * the Cardreaders registry. Each supported call looks up the reader by cardreaderIdentifier at the
 * moment of the call and sends a message only if the reader is ConnectedSmart; otherwise the call
 * is dropped without error. Some arguments are converted on the way, brand IDs with toTmnBrandId
 * and account types with toPosEnum. Lifecycle, tamper, core-dump, firmware, secure-session and
 * feature-flag calls route to throwDontUseInV2 instead.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.CardReaderDispatch
import com.squareup.cardreader.EmvApplication
import com.squareup.cardreader.EmvPaymentInteraction
import com.squareup.cardreader.PaymentInteraction
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.CancelPayment as V2CancelPayment
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.ProcessARPC as V2ProcessARPC
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectAccountType as V2SelectAccountType
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectApplication as V2SelectApplication
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SendReaderPowerupHint
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartTmnPaymentInteraction
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.TmnSendBytesToReader
import com.squareup.cardreader.TmnPaymentInteraction
import com.squareup.cardreader.TmnRequestType.TMN_REQUEST_TRANSACTION
import com.squareup.cardreader.createEmvPaymentInteraction
import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.cardreader.protos.ReaderProtos
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.getCardreader
import com.squareup.protos.client.tarkin.Asset
import com.squareup.securetouch.SecureTouchApplicationEvent

/**
 * Unlike V2CardReader, this dispatch holds no PaymentProcessor and reaches the reader only through
 * sendMessage.
 */
internal class V2CardReaderDispatch(
  private val cardreaderIdentifier: CardreaderIdentifier,
  private val v2Cardreaders: Cardreaders
) : CardReaderDispatch {
  /**
   * Looked up fresh on every call, so a reader that disconnects or reconnects under the same
   * identifier is handled by its current state; a null result is treated like a non-smart state.
   */
  private fun cardreader(): Cardreader? = v2Cardreaders.cardreadersState.getCardreader(cardreaderIdentifier)

  override fun initializeCardReader() = throwDontUseInV2()

  override fun initializeFeatures(mcc: Int, currencyCode: Int) = throwDontUseInV2()

  override fun reset() = throwDontUseInV2()

  override fun powerOn() = throwDontUseInV2()

  override fun powerOff() = throwDontUseInV2()

  override fun identify() = throwDontUseInV2()

  override fun forgetReader() = throwDontUseInV2()

  override fun requestPowerStatus() = throwDontUseInV2()

  override fun requestTamperStatus() = throwDontUseInV2()

  override fun requestTamperData() = throwDontUseInV2()

  override fun clearFlaggedTamperStatus() = throwDontUseInV2()

  override fun requestCoreDump() = throwDontUseInV2()

  override fun triggerCoreDump() = throwDontUseInV2()

  override fun retrieveCoreDump() = throwDontUseInV2()

  override fun eraseCoreDump() = throwDontUseInV2()

  override fun requestSystemInfo() = throwDontUseInV2()

  override fun requestFirmwareManifest() = throwDontUseInV2()

  override fun updateFirmware(asset: Asset) = throwDontUseInV2()

  override fun pauseFirmwareUpdate() = throwDontUseInV2()

  override fun initializeSecureSession() = throwDontUseInV2()

  override fun reinitializeSecureSession() = throwDontUseInV2()

  override fun processSecureSessionMessageFromServer(payload: ByteArray) = throwDontUseInV2()

  override fun notifySecureSessionServerError() = throwDontUseInV2()

  override fun checkCardPresence() = throwDontUseInV2()

  override fun enableSwipePassthrough(enable: Boolean) = throwDontUseInV2()

  /**
   * The message is chosen by the interaction's runtime type; an interaction that is neither EMV
   * nor TMN falls through the inner when with nothing sent, as does a reader that is absent or not
   * ConnectedSmart.
   */
  override fun startPaymentInteraction(paymentInteraction: PaymentInteraction) {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> when (paymentInteraction) {
        is EmvPaymentInteraction -> cardreader.sendMessage(
          paymentInteraction.run {
            // Inside run, the interaction's own amountAuthorized, currentTimeMillis and
            // transactionType fill createEmvPaymentInteraction in that order.
            createEmvPaymentInteraction(
              amountAuthorized,
              currentTimeMillis,
              transactionType
            )
          }
        )
        is TmnPaymentInteraction -> cardreader.sendMessage(
          paymentInteraction.run {
                // The request type is fixed to TMN_REQUEST_TRANSACTION whatever the interaction
                // holds, and brandId is converted with toTmnBrandId before it goes into the
                // message.
                StartTmnPaymentInteraction(
                  TMN_REQUEST_TRANSACTION,
                  transactionId,
                  brandId.toTmnBrandId(),
                  amountAuthorized
                )
              }
            )
          }
      else -> Unit
    }
  }

  /**
   * The timeout goes into the message as given; no range check happens here, so zero or negative
   * values pass through unchanged.
   */
  override fun sendReaderPowerupHint(timeoutSeconds: Int) {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.sendMessage(
        SendReaderPowerupHint(timeoutSeconds)
      )
      else -> Unit
    }
  }

  override fun sendTmnDataToReader(tmnBytes: ByteArray) {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.sendMessage(
        TmnSendBytesToReader(tmnBytes)
      )
      else -> Unit
    }
  }

  override fun ackTmnWriteNotify() = TODO("doesn't exist in V2 yet")

  override fun cancelTmnRequest() = TODO("doesn't exist in V2 yet")

  override fun startTmnMiryo(miryoData: ByteArray, miryoTransactionId: String) = TODO("doesn't exist in V2 yet")

  /**
   * V2CancelPayment carries no data, so the same message is sent whatever payment is in progress;
   * with no smart reader connected, nothing is sent and no error is raised.
   */
  override fun cancelPayment() {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.sendMessage(V2CancelPayment)
      else -> Unit
    }
  }

  override fun selectApplication(application: EmvApplication) {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.sendMessage(
        V2SelectApplication(application)
      )
      else -> Unit
    }
  }

  /**
   * Unlike the other smart-only methods, which put their argument straight into the message, this
   * one converts the account type with toPosEnum first.
   */
  override fun selectAccountType(accountType: CrPaymentAccountType) {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.sendMessage(
        V2SelectAccountType(accountType.toPosEnum())
      )
      else -> Unit
    }
  }

  override fun onPinPadReset() = TODO("doesn't exist in V2 yet")

  override fun onPinDigitEntered(digit: Int) = TODO("doesn't exist in V2 yet")

  override fun onPinBypass() = TODO("doesn't exist in V2 yet")

  override fun onSecureTouchApplicationEvent(secureTouchApplicationEvent: SecureTouchApplicationEvent) = TODO("doesn't exist in V2 yet")

  override fun submitPinBlock() = TODO("doesn't exist in V2 yet")

  /**
   * The ARPC bytes are wrapped as they are, with no length or content check here.
   */
  override fun processARPC(data: ByteArray) {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.sendMessage(
        V2ProcessARPC(data)
      )
      else -> Unit
    }
  }

  override fun setReaderFeatureFlags(featureFlags: ReaderProtos.ReaderFeatureFlags) = throwDontUseInV2()
}
