/*
 * Connects the native secure-touch feature to the point-of-sale side through a handle held in
 * featurePointer. handleMessage creates that handle on InitializeSecureTouchFeature and answers
 * every message with Success, whatever its type. resetIfInitilized terminates and then frees the
 * handle when one exists. The private keypad method sends each pinpad button location to the
 * native layer, followed by a regular pinpad config, and the SecureTouchFeature overrides have
 * empty bodies.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureTouchFeatureMessage.InitializeSecureTouchFeature
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureTouchFeatureOutput
import com.squareup.cardreader.lcr.CrsStmPinPadButtonInfo
import com.squareup.cardreader.lcr.CrsStmPinPadConfigType.CRS_STM_PINPAD_CONFIG_REGULAR
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_secure_touch_mode_feature_t
import com.squareup.cardreader.lcr.SecureTouchFeatureNative.cr_secure_touch_mode_feature_free
import com.squareup.cardreader.lcr.SecureTouchFeatureNative.cr_secure_touch_mode_feature_regular_set_button_location
import com.squareup.cardreader.lcr.SecureTouchFeatureNative.cr_secure_touch_mode_feature_sent_pinpad_configs
import com.squareup.cardreader.lcr.SecureTouchFeatureNative.cr_secure_touch_mode_feature_term
import com.squareup.cardreader.lcr.SecureTouchFeatureNative.secure_touch_initialize

internal class SecureTouchFeatureV2(
  private val posSender: SendsToPos<SecureTouchFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider
) :
    CanReset, SecureTouchFeature,
    ReaderMessageHandler<ReaderInput.SecureTouchFeatureMessage, Unit, ReaderOutput> {

  /**
   * Native handle set only by initialize; resetting and the keypad method both depend on
   * InitializeSecureTouchFeature having arrived first.
   */
  lateinit var featurePointer: SWIGTYPE_p_cr_secure_touch_mode_feature_t

  override fun handleMessage(
    message: ReaderInput.SecureTouchFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    // Messages other than initialization are acknowledged with Success and have no other effect.
    when (message) {
      InitializeSecureTouchFeature -> {
        initialize()
      }
      else -> {
      }
    }

    return ReaderOutput.Success(message)
  }

  private fun initialize() {
    featurePointer = secure_touch_initialize(
        cardreaderProvider.cardreaderPointer(),
        this
    )
  }

  /**
   * Same term-then-free order as the secure-session feature; nothing happens if initialization
   * never ran.
   */
  override fun resetIfInitilized() {
    if (::featurePointer.isInitialized) {
      cr_secure_touch_mode_feature_term(featurePointer)
      cr_secure_touch_mode_feature_free(featurePointer)
    }
  }

  /**
   * Order matters here: every button location is registered first and the regular config is sent
   * last. An empty array sends the config without any locations.
   */
  private fun onSecureTouchKeypadVisible(crsStmPinPadButtonInfos: Array<CrsStmPinPadButtonInfo>) {
    for (crsStmPinPadButtonInfo in crsStmPinPadButtonInfos) {
      cr_secure_touch_mode_feature_regular_set_button_location(
          featurePointer,
          crsStmPinPadButtonInfo
      )
    }
    cr_secure_touch_mode_feature_sent_pinpad_configs(
        featurePointer,
        CRS_STM_PINPAD_CONFIG_REGULAR
    )
  }

  override fun enableSquidTouchDriver() {
  }

  override fun disableSquidTouchDriver() {
  }

  override fun showSecureTouchPinPad(cardInfo: CardInfo, pinTryValue: Int) {
  }

  override fun hideSecureTouchPinPad() {
  }

  override fun onSecureTouchKeepaliveFailed(keepAliveErrorCode: Int) {
  }

  override fun onSecureTouchPinPadEvent(buttonType: Int) {
  }

  override fun onSecureTouchAccessibilityPinPadCenter(x: Int, y: Int, pinPadType: Int) {
  }
}
