/*
 * Runs TMN card transactions on a card reader by going through the reader hub and the shared
 * active-reader holder. startCardReader picks a reader, marks it active, opens a payment session
 * and starts the chosen transaction type. During the transaction, reader data goes out through
 * sendTmnDataToCardReader, and ackTmnWriteNotify or cancelTmnRequest act on the same active
 * reader. onTmnCompletion or resetCardReader closes the session and unsets the active reader.
 * Because of this order, the completion and ack callbacks fail their checks unless a reader is
 * still active.
 */
package com.squareup.tmn

import com.squareup.analytics.ReaderEventName
import com.squareup.cardreader.CardReader
import com.squareup.cardreader.CardReaderHub
import com.squareup.cardreader.CardReaderHubUtils
import com.squareup.cardreader.PaymentTimings
import com.squareup.cardreader.dipper.ActiveCardReader
import com.squareup.cardreader.lcr.CrsTmnBrandId
import com.squareup.cardreader.lcr.TmnTransactionResult
import com.squareup.dipper.events.TmnEvent
import com.squareup.log.ReaderEventLogger
import com.squareup.log.ReaderSessionIds
import com.squareup.tmn.TmnTransactionType.CheckBalance
import com.squareup.tmn.TmnTransactionType.Miryo
import com.squareup.tmn.TmnTransactionType.Payment
import com.squareup.tmn.TmnTransactionType.Refund
import com.squareup.tmn.TmnTransactionType.Test

import io.reactivex.Observable

import javax.inject.Inject

import shadow.timber.log.Timber

class CardReaderHelper @Inject constructor(
  private val cardReaderHub: CardReaderHub,
  private val activeCardReader: ActiveCardReader,
  private val readerSessionIds: ReaderSessionIds,
  private val readerEventLogger: ReaderEventLogger,
  private val cardReaderHubUtils: CardReaderHubUtils
) {

  /**
   * Returns an observable that will emit whenever the emoney session state of any cardreader changes.
   */
  internal fun anyCardReaderHasSecureEmoneySessionObservable(): Observable<Boolean> {
    // Each hub update becomes one flag for whether any reader has a secure session, and
    // distinctUntilChanged drops repeats. For example, updates giving true, true, false emit only
    // true, then false.
    return cardReaderHub.cardReaderInfos()
        .map { cardReaderInfos -> cardReaderInfos.any { it.hasSecureSession() } }
        .distinctUntilChanged()
  }

  internal fun activeCardReaderDisconnectedEvents(cardReader: CardReader?): Observable<TmnEvent.TmnCardReaderConnectionEvent.OnActiveCardReaderDisconnected> {
    // Connect events and other readers' events are dropped, and each matching disconnect becomes
    // the same singleton event.
    return cardReaderHub.cardReaderConnectionEvents()
        .filter { event -> event.cardReader == cardReader && !event.isConnected }
        .map { TmnEvent.TmnCardReaderConnectionEvent.OnActiveCardReaderDisconnected }
  }

  internal fun hasEmoneyCompatibleReader() = cardReaderHubUtils.isPaymentReadyFelicaReaderConnected

  internal fun startCardReader(
    cardBrand: CrsTmnBrandId,
    transactionType: TmnTransactionType,
    transactionId: String,
    amount: Long,
    miryoData: MiryoData?
  ): CardReader? {

    // Activates the first reader that accepts becoming the active one.
    val cardReader = cardReaderHub.cardReaders
        .firstOrNull {
          // firstOrNull stops at the first reader for which setActiveCardReader returns true, so
          // later readers are never asked. With no readers, or none accepting, the result is null
          // and no transaction starts.
          activeCardReader.setActiveCardReader(it.id)
        }

    cardReader?.also {
      Timber.d("TMN starting cardreader")

      // The session is marked started before the transaction begins, and onEmvPaymentTerminated in
      // resetCardReader or onTmnCompletion ends it.
      readerSessionIds.onEmvPaymentStarted(cardReader.id)
      startTmnTransaction(cardReader, transactionType, cardBrand, transactionId, amount, miryoData)
    }

    return cardReader
  }

  internal fun resetCardReader() {
    // The chain reaches the body only when a reader is active and its info reports it is in a
    // payment; otherwise the call does nothing.
    activeCardReader
        .takeIf { it.hasActiveCardReader() }
        ?.let { it.activeCardReader!! }
        ?.takeIf { it.cardReaderInfo.isInPayment }
        ?.run {
          Timber.d("TMN resetting cardreader")
          // Inside run, `this` is the CardReader, so the qualified reference is needed to reach
          // the holder. The id is read for the session end before unsetActiveCardReader clears it.
          this@CardReaderHelper.activeCardReader.let {
            it.activeCardReader!!.cancelPayment()
            readerSessionIds.onEmvPaymentTerminated(it.activeCardReaderId)
            it.unsetActiveCardReader(it.activeCardReaderId)
          }
        }
  }

  internal fun cancelTmnRequest() {
    // Does nothing when no reader is active.
    activeCardReader.activeCardReader?.cancelTmnRequest()
  }

  internal fun sendTmnDataToCardReader(tmnData: ByteArray): Boolean {
    // The elvis returns false when there is no active reader, so the caller learns the data was
    // not sent.
    activeCardReader.activeCardReader?.sendTmnDataToReader(tmnData) ?: return false
    return true
  }

  internal fun onTmnCompletion(
    tmnTransactionResult: TmnTransactionResult,
    paymentTimings: PaymentTimings
  ) {
    // check throws IllegalStateException with this message when no reader is active.
    check(activeCardReader.hasActiveCardReader()) { "No activecardreader set after receiving tmncompletion callback." }
    readerEventLogger.logPaymentEvent(
        activeCardReader.activeCardReader!!
            .cardReaderInfo,
        "${ReaderEventName.TMN_TRANSACTION_RESULT}: ${tmnTransactionResult.name}",
        paymentTimings,
        null
    )
    // Logging, ending the session and clearing the in-payment flag all read the active reader, so
    // unsetting it has to come last.
    readerSessionIds.onEmvPaymentTerminated(activeCardReader.activeCardReaderId)

    activeCardReader.activeCardReader!!
        .cardReaderInfo
        .apply { setNotInPayment() }
    activeCardReader.unsetActiveCardReader(activeCardReader.activeCardReaderId)
  }

  internal fun ackTmnWriteNotify() {
    check(activeCardReader.hasActiveCardReader()) { "No activecardreader set after receiving ackTmnWriteNotify callback." }
    activeCardReader.activeCardReader!!
        .ackTmnWriteNotify()
  }

  private fun startTmnTransaction(
    cardReader: CardReader,
    tmnTransactionType: TmnTransactionType,
    brandId: CrsTmnBrandId,
    transactionId: String,
    amountAuthorized: Long,
    miryoData: MiryoData? = null
  ) {

    // Miryo reads miryoData with !!, so it throws if that type is started without data. The other
    // types ignore miryoData and pass the amount through.
    when (tmnTransactionType) {
      Payment -> cardReader.startTmnPayment(brandId, transactionId, amountAuthorized)
      Refund -> cardReader.startTmnRefund(brandId, transactionId, amountAuthorized)
      CheckBalance -> cardReader.startTmnCheckBalance(brandId, transactionId, amountAuthorized)
      Test -> cardReader.startTmnTestPayment(brandId, transactionId, amountAuthorized)
      Miryo -> {
        cardReader.startTmnMiryo(
            miryoData!!.afterWriteNotifyData.miryoBytes, miryoData.miryoTransactionId
        )
      }
      else -> {
      }
    }
  }

}
