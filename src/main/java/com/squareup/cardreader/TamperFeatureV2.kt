/*
 * Drives the card reader's native tamper feature from POS messages and forwards tamper results
 * back to the POS. InitializeTamperFeature creates the native handle and registers this object for
 * callbacks. After that, status, data and clear-flag requests each call the native side with that
 * handle. Replies arrive later through onTamperStatus and onTamperData, which wrap them in outputs
 * for the POS sender.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.ClearFlaggedStatus
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.InitializeTamperFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.RequestTamperData
import com.squareup.cardreader.ReaderMessage.ReaderInput.TamperFeatureMessage.RequestTamperStatus
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.ReaderMessage.ReaderOutput.TamperFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.TamperFeatureOutput.OnTamperData
import com.squareup.cardreader.ReaderMessage.ReaderOutput.TamperFeatureOutput.OnTamperStatus
import com.squareup.cardreader.lcr.CrTamperResult
import com.squareup.cardreader.lcr.CrTamperStatus
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_tamper_t
import com.squareup.cardreader.lcr.TamperFeatureNative.cr_tamper_free
import com.squareup.cardreader.lcr.TamperFeatureNative.cr_tamper_get_tamper_data
import com.squareup.cardreader.lcr.TamperFeatureNative.cr_tamper_get_tamper_status
import com.squareup.cardreader.lcr.TamperFeatureNative.cr_tamper_reset_tag
import com.squareup.cardreader.lcr.TamperFeatureNative.cr_tamper_term
import com.squareup.cardreader.lcr.TamperFeatureNative.tamper_initialize

class TamperFeatureV2(
  private val posSender: SendsToPos<TamperFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : CanReset, TamperFeature,
    ReaderMessageHandler<TamperFeatureMessage, Unit, ReaderOutput> {

  /**
   * Set only by initialize; any request handled before initialization throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var featurePointer: SWIGTYPE_p_cr_tamper_t

  override fun handleMessage(
    message: TamperFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    // Message types not listed here are ignored. The native result of each request is discarded,
    // and the caller always gets Success wrapping the original message.
    if (message is InitializeTamperFeature) {
      initialize()
    } else if (message is RequestTamperStatus) {
      requestTamperStatus()
    } else if (message is RequestTamperData) {
      requestTamperData()
    } else if (message is ClearFlaggedStatus) {
      clearFlaggedStatus()
    }
    return Success(message)
  }

  private fun initialize() {
    val cardreader = cardreaderProvider.cardreaderPointer()
    // Passes this as the callback target for onTamperStatus and onTamperData.
    featurePointer = tamper_initialize(cardreader, this)
  }

  override fun resetIfInitilized() {
    // Terminates and then frees the handle, and only if one was created.
    if (::featurePointer.isInitialized) {
      cr_tamper_term(featurePointer)
      cr_tamper_free(featurePointer)
    }
  }

  private fun requestTamperStatus(): CrTamperResult =
    cr_tamper_get_tamper_status(featurePointer)

  private fun requestTamperData(): CrTamperResult =
    cr_tamper_get_tamper_data(featurePointer)

  private fun clearFlaggedStatus(): CrTamperResult =
    cr_tamper_reset_tag(featurePointer)

  override fun onTamperStatus(tamperStatus: Int) {
    // Converts the raw native integer into the CrTamperStatus enum before sending it to the POS.
    val tamperEnum = CrTamperStatus.swigToEnum(tamperStatus)
    posSender.sendResponseToPos(OnTamperStatus(tamperEnum))
  }

  /**
   * Tamper bytes are wrapped and sent as received.
   */
  override fun onTamperData(tamperData: ByteArray) =
    posSender.sendResponseToPos(OnTamperData(tamperData))
}
