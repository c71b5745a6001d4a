/*
 * Connects the POS message flow to the native card reader system feature so that reader feature
 * flags can be set. The native handle is created by the InitializeSystemFeature message and stored
 * in featurePointer. Every later native call and resetIfInitilized use that handle. The reader's
 * feature flag results go back to the caller, and SetFeatureFlags results are also pushed to the
 * POS sender.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput.SystemFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.SystemFeatureMessage.InitializeSystemFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.SystemFeatureMessage.RequestSystemInfo
import com.squareup.cardreader.ReaderMessage.ReaderInput.SystemFeatureMessage.SetFeatureFlags
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SystemFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SystemFeatureOutput.FeatureFlagsFailed
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SystemFeatureOutput.FeatureFlagsSuccess
import com.squareup.cardreader.lcr.CrSystemResult
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_system_t
import com.squareup.cardreader.lcr.SystemFeatureNative.cr_system_free
import com.squareup.cardreader.lcr.SystemFeatureNative.cr_system_mark_feature_flags_ready_to_send
import com.squareup.cardreader.lcr.SystemFeatureNative.cr_system_read_system_info
import com.squareup.cardreader.lcr.SystemFeatureNative.cr_system_term
import com.squareup.cardreader.lcr.SystemFeatureNative.system_initialize
import com.squareup.cardreader.lcr.SystemFeatureNative.system_set_reader_feature_flag
import shadow.timber.log.Timber

class SystemFeatureV2(
  private val posSender: SendsToPos<SystemFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : CanReset, SystemFeature,
    ReaderMessageHandler<SystemFeatureMessage, Unit, SystemFeatureOutput> {

  /**
   * Native handle that initialize creates; reading it before InitializeSystemFeature has been
   * handled throws UninitializedPropertyAccessException.
   */
  private lateinit var featurePointer: SWIGTYPE_p_cr_system_t

  override fun handleMessage(
    message: SystemFeatureMessage,
    context: Unit?
  ): SystemFeatureOutput {
    // The when is exhaustive over the SystemFeatureMessage subtypes. The initialize result is only
    // returned, while the feature flag result is both returned and sent.
    val output = when (message) {
      is InitializeSystemFeature -> initialize()
      is SetFeatureFlags -> {
        val out = setReaderFeatureFlags(message.featureFlags)
        posSender.sendResponseToPos(out)
        out
      }
      is RequestSystemInfo -> throw NotImplementedError()
    }
    return output
  }

  private fun initialize(): SystemFeatureOutput {
    val cardreader = cardreaderProvider.cardreaderPointer()
    // Passes this so the native side can reach the on...Received callbacks below. Success is
    // reported without checking any native result.
    featurePointer = system_initialize(cardreader, this)
    return FeatureFlagsSuccess
  }

  override fun resetIfInitilized() {
    // Runs only after initialize has stored a handle; the handle is terminated first and then
    // freed.
    if (::featurePointer.isInitialized) {
      cr_system_term(featurePointer)
      cr_system_free(featurePointer)
    }
  }

  private fun setReaderFeatureFlags(featureFlags: List<ReaderFeatureFlag>): SystemFeatureOutput {
    for (featureFlag in featureFlags) {
      // Each flag is set by its name, with the Boolean sent as a Short. For example, value true
      // gives 1 and value false gives 0.
      val result = system_set_reader_feature_flag(
          featurePointer, featureFlag.name, (if (featureFlag.value) 1 else 0).toShort()
      )
      // Stops at the first failing flag, so flags earlier in the list stay set and ready-to-send
      // is never marked.
      if (result != CrSystemResult.CR_SYSTEM_RESULT_SUCCESS) {
        return FeatureFlagsFailed(result)
      }
    }

    // Reached only when every flag succeeded. With an empty list the loop does nothing and only
    // this call decides the result.
    val result = cr_system_mark_feature_flags_ready_to_send(featurePointer)
    if (result != CrSystemResult.CR_SYSTEM_RESULT_SUCCESS) {
      return FeatureFlagsFailed(result)
    } else {
      return FeatureFlagsSuccess
    }
  }

  private fun markFeatureFlagsReadyToSend(systemFeature: SWIGTYPE_p_cr_system_t): CrSystemResult {
    return cr_system_mark_feature_flags_ready_to_send(systemFeature)
  }

  private fun requestSystemInfo(systemFeature: SWIGTYPE_p_cr_system_t): CrSystemResult {
    val result = cr_system_read_system_info(systemFeature)
    return result
  }

  override fun onFirmwareVersionReceived(firmwareVersion: String) {
    // Firmware version is logged at debug level only.
    Timber.d("Firmware version: %s", firmwareVersion)
  }

  override fun onReaderErrorReceived(readerErrorInt: Int) {
  }

  override fun onChargeCycleCountReceived(chargeCycleCount: Int) {
  }

  override fun onHardwareSerialNumberReceived(hardwareSerialNumber: String) {
  }

  override fun onCapabilitiesReceived(
    capabilitiesSupported: Boolean,
    capabilityBytes: ByteArray
  ) {
  }
}
