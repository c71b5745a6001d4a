/*
 * Connects the native firmware update feature to the POS message channel. handleMessage turns each
 * incoming FirmwareUpdateFeatureMessage into a native call on the feature pointer that
 * InitializeFirmwareUpdateFeature creates. Manifest, progress, version and completion results come
 * back through the FirmwareUpdateFeature overrides, which forward them to the POS through
 * posSender. The initialize message must come before any other, and resetIfInitilized tears the
 * native feature down.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.OnFirmwareUpdateTmsCountryChanges
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.OnVersionInfo
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.ReceivedManifest
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.UpdateComplete
import com.squareup.cardreader.ReaderMessage.ReaderOutput.FirmwareUpdateFeatureOutput.UpdateProgress
import com.squareup.cardreader.ReaderMessage.ReaderOutput.Success
import com.squareup.cardreader.lcr.CrFirmwareFeatureResult
import com.squareup.cardreader.lcr.FirmwareUpdateFeatureNative
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_firmware_update_feature_t

internal class FirmwareUpdateFeatureV2(
  private val posSender: SendsToPos<ReaderOutput.FirmwareUpdateFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) : CanReset, FirmwareUpdateFeature,
  ReaderMessageHandler<ReaderInput.FirmwareUpdateFeatureMessage, Unit, ReaderOutput> {

  /**
   * Only initialize sets this. The manifest, update and pause paths read it, so they throw
   * UninitializedPropertyAccessException if they run first.
   */
  lateinit var featurePointer: SWIGTYPE_p_cr_firmware_update_feature_t

  override fun resetIfInitilized() {
    // only reset if initialized
    if (::featurePointer.isInitialized) {
      // The native feature is terminated first and freed second.
      FirmwareUpdateFeatureNative.cr_firmware_update_feature_term(featurePointer)
      FirmwareUpdateFeatureNative.cr_firmware_update_feature_free(featurePointer)
    }
  }

  private fun initialize() {
    // This object is passed to the native side together with the reader pointer the provider
    // returns at this moment.
    featurePointer = FirmwareUpdateFeatureNative
        .firmware_update_initialize(cardreaderProvider.cardreaderPointer(), this)
  }

  override fun handleMessage(
    message: ReaderInput.FirmwareUpdateFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    // The native result codes from these calls are not checked here, so every message is answered
    // with Success wrapping that same message.
    when (message) {
      ReaderInput.FirmwareUpdateFeatureMessage.InitializeFirmwareUpdateFeature -> initialize()
      ReaderInput.FirmwareUpdateFeatureMessage.RequestManifest -> requestManifest()
      is ReaderInput.FirmwareUpdateFeatureMessage.Update -> with(message) {
        update(
            header,
            encryptedData,
            blockIndexTableBytes
        )
      }
      ReaderInput.FirmwareUpdateFeatureMessage.PauseUpdates -> pauseUpdates()
    }

    return Success(message)
  }

  private fun requestManifest(): CrFirmwareFeatureResult {
    var result = FirmwareUpdateFeatureNative.cr_firmware_update_feature_get_manifest(featurePointer)
    return result
  }

  private fun update(
    header: ByteArray,
    encryptedData: ByteArray,
    blockIndexTableBytes: ByteArray?
  ): CrFirmwareFeatureResult {
    val result = FirmwareUpdateFeatureNative.firmware_send_data(
        featurePointer,
        header,
        encryptedData,
        blockIndexTableBytes
    )
    return result
  }

  private fun pauseUpdates(): CrFirmwareFeatureResult {
    // Asks the native side to stop sending firmware data; the feature pointer stays allocated.
    val result =
      FirmwareUpdateFeatureNative.cr_firmware_update_feature_stop_sending_data(featurePointer)
    return result
  }

  /**
   * Each override wraps its arguments unchanged in the matching FirmwareUpdateFeatureOutput and
   * sends it to the POS.
   */
  override fun onVersionInfo(firmwareVersions: Array<FirmwareAssetVersionInfo>) {
    posSender.sendResponseToPos(OnVersionInfo(firmwareVersions))
  }

  /**
   * Here result is passed on as a plain Int, unlike the CrFirmwareFeatureResult returned by the
   * private request methods above.
   */
  override fun receivedManifest(manifest: ByteArray, requiredUpdate: Boolean, result: Int) {
    posSender.sendResponseToPos(ReceivedManifest(manifest, requiredUpdate, result))
  }

  override fun updateProgress(percentComplete: Int) {
    posSender.sendResponseToPos(UpdateProgress(percentComplete))
  }

  override fun updateComplete(result: Int) {
    posSender.sendResponseToPos(UpdateComplete(result))
  }

  override fun onFirmwareUpdateTmsCountryChanges(countryCode: String) {
    posSender.sendResponseToPos(OnFirmwareUpdateTmsCountryChanges(countryCode))
  }
}
