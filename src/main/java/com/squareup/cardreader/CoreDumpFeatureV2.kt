/*
 * Bridges coredump requests from the message layer to the native coredump feature in LCR.
 * handleMessage routes each CoreDumpFeatureMessage to a private step that calls the matching
 * native function on featurePointer, then answers Success carrying the same message.
 * InitializeCoreDumpFeature has to arrive first, because every other step reads featurePointer, a
 * lateinit that only initialize sets. resetIfInitilized terminates and frees the native feature
 * only once that pointer exists. The class passes itself to coredump_initialize along with the
 * cardreader pointer, as the target for the on* callbacks.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.CoreDumpFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.lcr.CoredumpFeatureNative.coredump_initialize
import com.squareup.cardreader.lcr.CoredumpFeatureNative.coredump_trigger_dump
import com.squareup.cardreader.lcr.CoredumpFeatureNative.cr_coredump_erase
import com.squareup.cardreader.lcr.CoredumpFeatureNative.cr_coredump_free
import com.squareup.cardreader.lcr.CoredumpFeatureNative.cr_coredump_get_data
import com.squareup.cardreader.lcr.CoredumpFeatureNative.cr_coredump_get_info
import com.squareup.cardreader.lcr.CoredumpFeatureNative.cr_coredump_term
import com.squareup.cardreader.lcr.CrCoredumpResult
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_coredump_t

/**
 * Implementation of the coredump feature that lives in LCR.
 */
internal class CoreDumpFeatureV2(
  private val posSender: SendsToPos<ReaderOutput.CoreDumpFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : CoreDumpFeature, ReaderMessageHandler<CoreDumpFeatureMessage, Unit, ReaderOutput>, CanReset {

  /**
   * Native handle returned by coredump_initialize; reading it before initialize has run throws
   * UninitializedPropertyAccessException.
   */
  lateinit var featurePointer: SWIGTYPE_p_cr_coredump_t

  override fun handleMessage(message: CoreDumpFeatureMessage, context: Unit?): ReaderOutput {
    when(message) {
      CoreDumpFeatureMessage.InitializeCoreDumpFeature -> {
        initialize()
      }
      CoreDumpFeatureMessage.TriggerCoreDump -> {
        triggerCoreDump()
      }
      CoreDumpFeatureMessage.CheckForCoreDump -> {
        checkForCoreDump()
      }
      CoreDumpFeatureMessage.RetrieveCoreDump -> {
        retrieveCoreDump()
      }
      CoreDumpFeatureMessage.EraseCoreDump -> {
        eraseCoreDump()
      }
    }
    // The reply is Success for every message type and echoes the input message, so values returned
    // by the native calls do not reach the caller through this path.
    return Success(message)
  }

  private fun initialize() {
    featurePointer = coredump_initialize(cardreaderProvider.cardreaderPointer(), this)
  }
  override fun resetIfInitilized() {
    if (::featurePointer.isInitialized) {
      // Terminate is called before free, so the native feature is shut down while its memory is
      // still valid.
      cr_coredump_term(featurePointer)
      cr_coredump_free(featurePointer)
    }
  }
  private fun triggerCoreDump() {
    coredump_trigger_dump(featurePointer)
  }
  private fun checkForCoreDump(): CrCoredumpResult {
    return cr_coredump_get_info(featurePointer)
  }
  private fun retrieveCoreDump(): CrCoredumpResult {
    return cr_coredump_get_data(featurePointer)
  }
  private fun eraseCoreDump() {
    cr_coredump_erase(featurePointer)
  }

  override fun onCoreDumpTriggered(wasTriggered: Boolean) {
    TODO()
  }

  override fun onCoreDumpInfo(isCoredump: Boolean) {
    TODO()
  }

  override fun onCoreDumpReceived(keyBytes: ByteArray, dataBytes: ByteArray) {
    TODO()
  }

  override fun onCoreDumpProgress(bytesReceived: Int, bytesSoFar: Int, bytesTotal: Int) {
    TODO()
  }

  override fun onCoreDumpErased() {
    TODO()
  }

}
