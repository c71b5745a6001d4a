/*
 * Routes each result from the secure touch workflow to the card reader feature, the analytics
 * logger or the result relay. RealCurrentSecureTouchMode links the steps: enabling accessibility
 * writes AccessibilityMode into it, and finishing reads it to choose which finish event to log.
 * Any result type not matched throws an IllegalStateException through error().
 */
package com.squareup.securetouch

import javax.inject.Inject

class RealSecureTouchWorkflowResultRunner @Inject constructor(
  private val cardreader: SecureTouchFeature,
  private val secureTouchWorkflowResultRelay: SecureTouchResultRelay,
  private val currentSecureTouchMode: RealCurrentSecureTouchMode,
  analyticsFactory: SecureTouchAnalyticsLogger.Factory
) : SecureTouchWorkflowResultRunner {
  /**
   * Created once per runner, so every result handled by this instance logs through the same
   * logger.
   */
  private val analytics: SecureTouchAnalyticsLogger = analyticsFactory.create()

  override fun onResult(result: SecureTouchResult) {
    when (result) {
      is FinishedSecureTouchResult -> onFinish(result)
      is MadeKeypadActive -> onMadeKeypadActive(result.keypadActive)
      is MotionTouchEventDevOnly -> onTouchEvent(result.atSecureTouchPoint)
      is MotionReleaseEventDevOnly -> onReleaseEvent(result.atSecureTouchPoint)
      is LogKeyPress -> onLogKeyPress(result.keyPressEvent)
      is CancelEnableAccessibleKeypadDialog -> onCancelEnableAccessibleKeypadDialog()
      is EnableSecureTouchAccessibilityMode -> onEnableSecureTouchAccessibilityMode()
      else -> error("Unhandled result: $result")
    }
  }

  private fun onFinish(result: FinishedSecureTouchResult) {
    // The mode is checked at finish time, so a workflow that switched to accessibility partway
    // through logs an accessibility finish.
    when (currentSecureTouchMode.secureTouchMode) {
      is SecureTouchMode.RegularMode -> {
        analytics.logFinish()
      }
      is SecureTouchMode.AccessibilityMode -> {
        analytics.logAccessibilityFinish()
      }
    }
    // The relay gets the result after logging, whichever mode was active.
    secureTouchWorkflowResultRelay.finishWithResult(result)
  }

  private fun onMadeKeypadActive(keypadActive: SecureTouchKeypadActive) {
    cardreader.onSecureTouchApplicationEvent(keypadActive)
  }

  /**
   * Touch and release events only forward their point to the card reader as unexpected events;
   * nothing is logged.
   */
  private fun onTouchEvent(secureTouchPoint: SecureTouchPoint) {
    cardreader.onUnexpectedTouchEvent(secureTouchPoint)
  }

  private fun onReleaseEvent(point: SecureTouchPoint) {
    cardreader.onUnexpectedReleaseEvent(point)
  }

  private fun onLogKeyPress(keyPressEvent: SecureTouchKeyPressEvent) {
    analytics.logKeyPressEvent(keyPressEvent)
  }

  private fun onCancelEnableAccessibleKeypadDialog() {
    // Dismissing the prompt sends InitiateSecureTouch again and leaves the stored mode unchanged.
    cardreader.onSecureTouchApplicationEvent(InitiateSecureTouch)
  }

  private fun onEnableSecureTouchAccessibilityMode() {
    analytics.logAccessibilityStart()
    // The mode is written before InitiateSecureTouch is sent, so a later finish on this runner is
    // logged as an accessibility finish.
    currentSecureTouchMode.secureTouchMode = SecureTouchMode.AccessibilityMode
    cardreader.onSecureTouchApplicationEvent(InitiateSecureTouch)
  }
}
