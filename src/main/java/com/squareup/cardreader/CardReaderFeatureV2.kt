/*
 * Wraps a native card reader object created through CardreaderNative and relays its native
 * callbacks to the POS as CardReaderFeatureOutput messages. An InitializeCardReaderFeature message
 * creates the native object, marks the reader plugged and reports the outcome. The stored pointer
 * must be set by that message before cardreaderPointer is used, and resetIfInitilized later tears
 * it down.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.CardReaderFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.CardReaderFeatureMessage.InitializeCardReaderFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.CardReaderFeatureMessage.ProcessRpcCallback
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.CardReaderFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.lcr.CardreaderNative
import com.squareup.cardreader.lcr.CrCardreaderResult
import com.squareup.cardreader.lcr.CrCardreaderType
import com.squareup.cardreader.lcr.CrCommsVersionResult
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_cardreader_t
import shadow.timber.log.Timber

/**
 * Encapsulates the card reader feature pointer.
 */
class CardReaderFeatureV2(
  private val posSender: SendsToPos<ReaderOutput.CardReaderFeatureOutput>,
  private val timerProvider: TimerPointerProvider,
  private val backendProvider: BackendPointerProvider
) :
    CardreaderPointerProvider, CanReset, CardReaderFeature,
    ReaderMessageHandler<CardReaderFeatureMessage, Unit?, ReaderOutput> {

  /**
   * Set when the feature is initialized.
   */
  private lateinit var featurePointer: SWIGTYPE_p_cr_cardreader_t

  /**
   * Throws UninitializedPropertyAccessException if no InitializeCardReaderFeature message has been
   * handled yet.
   */
  override fun cardreaderPointer(): SWIGTYPE_p_cr_cardreader_t = featurePointer

  override fun handleMessage(
    message: CardReaderFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    return when (message) {
      is InitializeCardReaderFeature -> {
        val result = initialize(message)
        // The initialization result goes to the POS as well as back to the caller, while the RPC
        // callback branch below only returns Success.
        posSender.sendResponseToPos(result)
        result
      }
      is ProcessRpcCallback -> {
        CardreaderNative.process_rpc_callback()
        Success(message)
      }
    }
  }

  /**
   * Initialize the actual cr_cardreader object and notify it that the reader is plugged.
   */
  private fun initialize(feature: InitializeCardReaderFeature): CardReaderFeatureOutput {
    Timber.d("initialize")
    // The rpc flag picks the RPC variant, which takes no backend pointer; both pass this object so
    // native code can reach the callback methods below.
    featurePointer = if (!feature.rpc) {
      CardreaderNative.cardreader_initialize(backendProvider.backendPointer(), timerProvider.timerPointer(), this)
    } else {
      CardreaderNative.cardreader_initialize_rpc(timerProvider.timerPointer(), this)
    }

    // Any result other than success yields OnFailed with that code, yet the pointer stays
    // assigned, so a later reset still tears it down.
    val result = CardreaderNative.cr_cardreader_notify_reader_plugged(featurePointer)
    if (result == CrCardreaderResult.CR_CARDREADER_RESULT_SUCCESS) {
      return CardReaderFeatureOutput.OnCardReaderFeatureInitialized
    }
    return CardReaderFeatureOutput.OnFailed(result)
  }

  override fun resetIfInitilized() {
    // Skips teardown entirely when initialization never ran; otherwise unplug, term and free run
    // in that order on the same pointer.
    if (::featurePointer.isInitialized) {
      CardreaderNative.cr_cardreader_notify_reader_unplugged(featurePointer)
      CardreaderNative.cr_cardreader_term(featurePointer)
      CardreaderNative.cr_cardreader_free(featurePointer)
    }
  }

  override fun onReaderReady(readerType: Int) {
    // Native code passes the reader type as a raw int, converted here to the CrCardreaderType enum
    // before reaching the POS.
    val cardreaderType = CrCardreaderType.swigToEnum(readerType)
    posSender.sendResponseToPos(CardReaderFeatureOutput.OnReaderReady(cardreaderType))
  }

  override fun onReaderError() {
    posSender.sendResponseToPos(CardReaderFeatureOutput.OnReaderError)
  }

  override fun onCommsVersionAcquired(
    resultValue: Int,
    transportVersion: Int,
    appVersion: Int,
    endpointVersion: Int
  ) {
    // The raw result code becomes a CrCommsVersionResult, while the three version numbers pass
    // through unchanged.
    posSender.sendResponseToPos(
        CardReaderFeatureOutput.OnCommsVersionAcquired(
            CrCommsVersionResult.swigToEnum(resultValue), transportVersion, appVersion, endpointVersion
        )
    )
  }

  override fun reportError(endPoint: Int, message: String) {
    posSender.sendResponseToPos(CardReaderFeatureOutput.OnReportError(endPoint, message))
  }

  override fun onRpcCallbackRecvd() {
    posSender.sendResponseToPos(CardReaderFeatureOutput.OnRpcCallbackRecvd)
  }

}
