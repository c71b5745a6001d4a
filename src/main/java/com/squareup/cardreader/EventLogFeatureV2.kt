/*
 * Connects the LCR event-log feature to the POS side. An InitializeEventLogFeature message makes
 * handleMessage create the native feature, which stores its handle in featurePointer and registers
 * this object for callbacks, and then it replies Success with the same message. Each log event
 * from LCR comes back through onEventLogReceived, which writes the text to debug logging and
 * forwards all four fields to posSender. resetIfInitilized tears the native feature down only when
 * initialization has happened.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.EventLogFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.EventLogFeatureOutput.OnEventLogReceived
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.lcr.CrEventLogResult
import com.squareup.cardreader.lcr.EventlogFeatureNative.cr_eventlog_free
import com.squareup.cardreader.lcr.EventlogFeatureNative.cr_eventlog_term
import com.squareup.cardreader.lcr.EventlogFeatureNative.eventlog_initialize
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_eventlog_t

import shadow.timber.log.Timber

/**
 * Implementation of the eventlog feature that lives in LCR.
 */
internal class EventLogFeatureV2(
  private val posSender: SendsToPos<ReaderOutput.EventLogFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : EventLogFeature, ReaderMessageHandler<EventLogFeatureMessage, Unit, ReaderOutput>, CanReset {

  lateinit var featurePointer: SWIGTYPE_p_cr_eventlog_t

  override fun handleMessage(message: EventLogFeatureMessage, context: Unit?): ReaderOutput {
    when (message) {
      is EventLogFeatureMessage.InitializeEventLogFeature -> {
        initialize()
      }
    }
    return Success(message)
  }

  private fun initialize(): CrEventLogResult {
    featurePointer = eventlog_initialize(cardreaderProvider.cardreaderPointer(), this)
    return CrEventLogResult.CR_EVENTLOG_RESULT_SUCCESS
  }

  override fun resetIfInitilized() {
    // The isInitialized check turns reset into a no-op when the feature was never initialized,
    // since term and free need a handle that eventlog_initialize produced.
    if (::featurePointer.isInitialized) {
      cr_eventlog_term(featurePointer)
      cr_eventlog_free(featurePointer)
    }
  }

  // This is a callback from LCR
  override fun onEventLogReceived(
    timestamp: Long,
    event: Int,
    sourceCode: Int,
    message: String
  ) {
    Timber.d(message)
    posSender.sendResponseToPos(
        OnEventLogReceived(timestamp, event, sourceCode, message)
    )
  }
}
