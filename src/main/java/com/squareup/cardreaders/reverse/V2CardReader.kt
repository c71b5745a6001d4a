/*
 * Adapts the older CardReader interface to a reader managed by the v2 Cardreaders registry.
 * Payment, refund, TMN, PIN and secure-touch calls go to the injected PaymentProcessor with their
 * arguments unchanged. Identify and forget instead look up the reader's current state by
 * cardreaderIdentifier on each call, and act only when that state fits. Setup, tamper, core-dump,
 * firmware and most secure-session calls route to throwDontUseInV2, and two calls are silent
 * no-ops.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.CardReader
import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.EmvApplication
import com.squareup.cardreader.PaymentProcessor
import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.cardreader.lcr.CrsTmnBrandId
import com.squareup.cardreader.protos.ReaderProtos
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.getCardreader
import com.squareup.protos.client.tarkin.AssetUpdateResponse
import com.squareup.securetouch.SecureTouchApplicationEvent

/**
 * cardreaderIdentifier is only a lookup key, so one instance follows the reader as its entry in
 * v2Cardreaders changes state.
 */
internal class V2CardReader(
    override val id: CardReaderId,
    override val cardReaderInfo: CardReaderInfo,
    private val cardreaderIdentifier: CardreaderIdentifier,
    private val v2Cardreaders: Cardreaders,
    private val paymentProcessor: PaymentProcessor
) : CardReader {

  /**
   * Reads cardreadersState afresh on each call rather than caching, so callers see the reader's
   * present state; a null result is treated by every caller here as nothing to do.
   */
  private fun cardreader(): Cardreader? = v2Cardreaders.cardreadersState.getCardreader(cardreaderIdentifier)

  override fun initializeFeatures(
    mcc: Int,
    currencyCode: Int,
    readerFeatureFlags: ReaderProtos.ReaderFeatureFlags
  ) {
    throwDontUseInV2()
  }

  /**
   * Both return Unit without touching the reader or paymentProcessor, so these calls succeed with
   * no effect where nearby ones go to throwDontUseInV2.
   */
  override fun enableSwipePassthrough(enable: Boolean) = Unit
  override fun requestPowerStatus() = Unit

  override fun reset() = throwDontUseInV2()

  /**
   * Only a ConnectedSmart reader is asked to identify; a missing reader, or one in any other
   * state, makes this a no-op.
   */
  override fun identify() {
    when (val cardreader = cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> cardreader.identify()
      else -> Unit
    }
  }

  /**
   * The identifier is taken from the looked-up reader, so a reader absent from cardreadersState is
   * never forgotten, and only BLE identifiers reach v2Cardreaders.forget.
   */
  override fun forget() {
    when (val identifier = cardreader()?.identifier) {
      is CardreaderIdentifier.BleCardreaderIdentifier -> v2Cardreaders.forget(identifier)
      else -> Unit
    }
  }

  override fun onTamperDataSent() = throwDontUseInV2()

  override fun onCoreDumpDataSent() = throwDontUseInV2()

  override fun processFirmwareUpdateResponse(updateResponse: AssetUpdateResponse) = throwDontUseInV2()

  /**
   * retrySecureSession is called with no identifier, so this call is not scoped by
   * cardreaderIdentifier here.
   */
  override fun reinitializeSecureSession() {
    v2Cardreaders.retrySecureSession()
  }

  override fun processSecureSessionMessageFromServer(payload: ByteArray) = throwDontUseInV2()

  override fun abortSecureSession(reason: CardReader.AbortSecureSessionReason) = throwDontUseInV2()

  /**
   * No reader-state check happens here, so whether a payment can start is left to
   * paymentProcessor.
   */
  override fun startPayment(
    amountAuthorized: Long,
    currentTimeMillis: Long
  ) {
    paymentProcessor.startPayment(amountAuthorized, currentTimeMillis)
  }

  /**
   * Each TMN method from here through startTmnMiryo forwards its arguments in order to the
   * same-named PaymentProcessor method, except sendTmnDataToReader, which maps to
   * sendTmnBytesToReader.
   */
  override fun startTmnPayment(
    brandId: CrsTmnBrandId,
    transactionId: String,
    amountAuthorized: Long
  ) {
    paymentProcessor.startTmnPayment(brandId, transactionId, amountAuthorized)
  }

  override fun startTmnRefund(brandId: CrsTmnBrandId, transactionId: String, amountAuthorized: Long) {
    paymentProcessor.startTmnRefund(brandId, transactionId, amountAuthorized)
  }

  override fun startTmnCheckBalance(brandId: CrsTmnBrandId, transactionId: String, amountAuthorized: Long) {
    paymentProcessor.startTmnCheckBalance(brandId, transactionId, amountAuthorized)
  }

  override fun startTmnTestPayment(brandId: CrsTmnBrandId, transactionId: String, amountAuthorized: Long) {
    paymentProcessor.startTmnTestPayment(brandId, transactionId, amountAuthorized)
  }

  override fun sendTmnDataToReader(tmnBytes: ByteArray) {
    paymentProcessor.sendTmnBytesToReader(tmnBytes)
  }

  override fun ackTmnWriteNotify() {
    paymentProcessor.ackTmnWriteNotify()
  }

  override fun cancelTmnRequest() {
    paymentProcessor.cancelTmnRequest()
  }

  override fun startTmnMiryo(miryoData: ByteArray, miryoTransactionId: String) {
    paymentProcessor.startTmnMiryo(miryoData, miryoTransactionId)
  }

  override fun sendPowerupHint(timeoutSeconds: Int) {
    paymentProcessor.sendPowerupHint(timeoutSeconds)
  }

  override fun startRefund(
    amountAuthorized: Long,
    currentTimeMillis: Long
  ) {
    paymentProcessor.startRefund(amountAuthorized, currentTimeMillis)
  }

  override fun cancelPayment() {
    paymentProcessor.cancelPayment()
  }

  override fun selectApplication(application: EmvApplication) {
    paymentProcessor.selectApplication(application)
  }

  override fun selectAccountType(accountType: CrPaymentAccountType) {
    paymentProcessor.selectAccountType(accountType)
  }

  override fun onPinPadReset() {
    paymentProcessor.onPinPadReset()
  }

  override fun onPinDigitEntered(digit: Int) {
    paymentProcessor.onPinDigitEntered(digit)
  }

  override fun onPinBypass() {
    paymentProcessor.onPinBypass()
  }

  override fun submitPinBlock() {
    paymentProcessor.submitPinBlock()
  }

  override fun onSecureTouchApplicationEvent(secureTouchApplicationEvent: SecureTouchApplicationEvent) {
    paymentProcessor.onSecureTouchApplicationEvent(secureTouchApplicationEvent)
  }

  override fun powerOff() {
    when (cardreader()) {
      is Cardreader.Connected.ConnectedSmart -> TODO("Pretty sure no-one ever calls this")
      else -> Unit
    }
  }

  override fun processARPC(data: ByteArray) {
    paymentProcessor.processARPC(data)
  }
}
