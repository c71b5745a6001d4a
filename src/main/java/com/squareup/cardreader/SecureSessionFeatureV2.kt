/*
 * Bridges the native secure-session feature to the point-of-sale side. handleMessage turns each
 * incoming SecureSessionFeatureMessage into a native call through featurePointer, and the native
 * layer reports back through the override methods, which forward each event to posSender as a
 * SecureSessionFeatureOutput. InitializeSecureSessionFeature must be handled before any other
 * message, because it creates featurePointer and every other branch passes that handle on;
 * resetIfInitilized later terminates and frees it. Server traffic runs in a loop:
 * onSecureSessionSendToServer pushes packets outward and ProcessServerMessage feeds the replies
 * back in. A top-level extension translates native UX hints into SecureSessionUxHint values.
 */
package com.squareup.cardreader

import android.util.Base64
import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.InitializeSecureSessionFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.NotifySecureSessionServerError
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.OnPinBypass
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.OnPinDigitEntered
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.PinPadReset
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.ProcessServerMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.RetrySecureSession
import com.squareup.cardreader.ReaderMessage.ReaderInput.SecureSessionFeatureMessage.SubmitPinBlock
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnPinRequested
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionInvalid
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionResult
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionSendToServer
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.OnSecureSessionValid
import com.squareup.cardreader.ReaderMessage.ReaderOutput.SecureSessionFeatureOutput.SecureSessionResult
import com.squareup.cardreader.lcr.CrSecureSessionMessageType.swigToEnum
import com.squareup.cardreader.lcr.CrSecureSessionResult
import com.squareup.cardreader.lcr.CrSecureSessionResult.CR_SECURESESSION_FEATURE_RESULT_SUCCESS
import com.squareup.cardreader.lcr.CrSecureSessionResultError
import com.squareup.cardreader.lcr.CrSecureSessionUxHint
import com.squareup.cardreader.lcr.CrSecureSessionUxHint.CR_SECURESESSION_FEATURE_SERVER_UX_HINT_COUNT
import com.squareup.cardreader.lcr.CrSecureSessionUxHint.CR_SECURESESSION_FEATURE_SERVER_UX_HINT_DO_NOT_USE
import com.squareup.cardreader.lcr.CrSecureSessionUxHint.CR_SECURESESSION_FEATURE_SERVER_UX_HINT_NO_SUGGESTED_ACTION
import com.squareup.cardreader.lcr.CrSecureSessionUxHint.CR_SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_ACTIVATION
import com.squareup.cardreader.lcr.CrSecureSessionUxHint.CR_SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_CONTACT_SUPPORT
import com.squareup.cardreader.lcr.CrSecureSessionUxHint.CR_SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_RETRY
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_securesession_feature_t
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.cr_securesession_feature_establish_session
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.cr_securesession_feature_free
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.cr_securesession_feature_notify_server_error
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.cr_securesession_feature_pin_bypass
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.cr_securesession_feature_term
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.pin_add_digit
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.pin_reset
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.pin_submit
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.securesession_initialize
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.securesession_recv_server_message
import com.squareup.cardreader.lcr.SecureSessionFeatureNative.set_kb
import com.squareup.cardreaders.SecureSessionUxHint
import com.squareup.cardreaders.SecureSessionUxHint.SECURESESSION_FEATURE_SERVER_UX_HINT_COUNT
import com.squareup.cardreaders.SecureSessionUxHint.SECURESESSION_FEATURE_SERVER_UX_HINT_NO_SUGGESTED_ACTION
import com.squareup.cardreaders.SecureSessionUxHint.SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_ACTIVATION
import com.squareup.cardreaders.SecureSessionUxHint.SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_CONTACT_SUPPORT
import com.squareup.cardreaders.SecureSessionUxHint.SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_RETRY
import com.squareup.ms.MinesweeperTicket
import com.squareup.sdk.reader.Client
import java.io.ByteArrayInputStream
import java.io.IOException

/**
 * Passes itself to securesession_initialize as the callback object, so the native feature's events
 * arrive at the override methods below; the four constructor values stay fixed for the object's
 * lifetime.
 */
internal class SecureSessionFeatureV2(
  private val posSender: SendsToPos<ReaderOutput.SecureSessionFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider,
  private val isReaderSdkApp: Boolean,
  private val minesweeperTicket: MinesweeperTicket
) :
    CanReset, SecureSessionFeature,
    ReaderMessageHandler<ReaderInput.SecureSessionFeatureMessage, Unit, ReaderOutput> {
  /**
   * Native handle assigned only by initialize; reading it before an InitializeSecureSessionFeature
   * message throws UninitializedPropertyAccessException.
   */
  lateinit var featurePointer: SWIGTYPE_p_cr_securesession_feature_t

  override fun handleMessage(
    message: ReaderInput.SecureSessionFeatureMessage,
    context: Unit?
  ): ReaderOutput {
    // Each branch yields a CrSecureSessionResult or null; pin reset and digit entry discard
    // whatever the native call returns and report CR_SECURESESSION_FEATURE_RESULT_SUCCESS.
    val result =
        when (message) {
          is InitializeSecureSessionFeature -> initialize(isReaderSdkApp, minesweeperTicket)
          is ProcessServerMessage -> processServerMessage(message.data)
          is PinPadReset -> {
            pin_reset(featurePointer)
            CR_SECURESESSION_FEATURE_RESULT_SUCCESS
          }
          is OnPinDigitEntered -> {
            pin_add_digit(featurePointer, message.digit)
            CR_SECURESESSION_FEATURE_RESULT_SUCCESS
          }
          is SubmitPinBlock ->
            pin_submit(featurePointer)
          is OnPinBypass ->
            cr_securesession_feature_pin_bypass(featurePointer)
          RetrySecureSession -> {
            cr_securesession_feature_establish_session(featurePointer)
          }
          NotifySecureSessionServerError ->
            cr_securesession_feature_notify_server_error(featurePointer)
        }
    // A non-null result is both pushed to posSender and returned wrapped in SecureSessionResult,
    // so the caller and the POS stream see the same value; null, as processServerMessage returns,
    // yields a plain Success because that path has already sent OnSecureSessionResult.
    if (result != null) {
      posSender.sendResponseToPos(SecureSessionResult(result, message))
    } else {
      // For now, nothing means success
      return ReaderOutput.Success(message)
    }
    return SecureSessionResult(result, message)
  }

  /**
   * Stores the native handle and, for Reader SDK apps only, loads the decoded WBID bytes into it;
   * the ticket goes straight to the native initializer, and success is reported whatever that call
   * did.
   */
  private fun initialize(
    isReaderSdkApp: Boolean,
    minesweeperTicket: Any
  ): CrSecureSessionResult {
    featurePointer = securesession_initialize(
        cardreaderProvider.cardreaderPointer(),
        this,
        minesweeperTicket
    )

    if (isReaderSdkApp) {
      readThingFromDisk()
    }

    return CR_SECURESESSION_FEATURE_RESULT_SUCCESS
  }

  /**
   * Terminates before freeing so the handle is still valid during termination; the isInitialized
   * guard makes a reset before initialization a no-op, and the property keeps the freed handle, so
   * it must not be used again until initialize reassigns it.
   */
  override fun resetIfInitilized() {
    if (::featurePointer.isInitialized) {
      cr_securesession_feature_term(featurePointer)
      cr_securesession_feature_free(featurePointer)
    }
  }

  /**
   * Feeds one server reply into the native session and relays its result, error, UX hint and
   * localized title and description to posSender; the null return tells handleMessage that the
   * response has already been sent.
   */
  private fun processServerMessage(data: ByteArray): CrSecureSessionResult? {
    val result: CrSecureSessionResultError = securesession_recv_server_message(
        featurePointer,
        data
    )

    posSender.sendResponseToPos(
        OnSecureSessionResult(
            result.result,
            result.error,
            result.uxHint,
            result.localizedTitle,
            result.localizedDescription
        )
    )

    return null
  }

  // Hands the decoded WBID bytes to the native feature.
  private fun readThingFromDisk() {
    // The buffer is sized to the whole decoded array, so one read fills it: for 32 decoded bytes
    // the buffer is 32 long, a single read drains the stream, available drops to 0 and set_kb is
    // called once. An empty decode skips the loop and set_kb is never called. Malformed Base64
    // raises IllegalArgumentException, which the IOException catch does not cover.
    try {
      val decode = Base64.decode(Client.WBID, Base64.DEFAULT)
      val bais = ByteArrayInputStream(decode)
      val buffer = ByteArray(bais.available())
      while (bais.available() > 0 && bais.read(buffer) != -1) {
        set_kb(featurePointer, buffer)
      }
    } catch (ignored: IOException) {
    }
  }

  /**
   * Native callback carrying an outbound packet; only the packet bytes reach posSender, and
   * because swigToEnum still runs, an unrecognised msgType may throw before anything is sent.
   */
  override fun onSecureSessionSendToServer(msgType: Int, packet: ByteArray) {
    // The converted message type is not used.
    swigToEnum(msgType)
    posSender.sendResponseToPos(OnSecureSessionSendToServer(packet))
  }

  /**
   * Native callback once a session is established; the session id, transaction count and reader
   * epoch time are forwarded unchanged.
   */
  override fun onSecureSessionValid(
    sessionId: Long,
    readerTransactionCount: Long,
    readerUtcEpochTime: Long
  ) {
    posSender.sendResponseToPos(
        OnSecureSessionValid(
            sessionId,
            readerTransactionCount,
            readerUtcEpochTime
        )
    )
  }

  override fun onSecureSessionInvalid() {
    posSender.sendResponseToPos(OnSecureSessionInvalid)
  }

  /**
   * Copies only brand, last4 and name out of CardInfo into a CardDescription, so the POS side
   * receives those three fields plus the two PIN flags.
   */
  override fun onPinRequested(canSkip: Boolean, cardInfo: CardInfo, finalPinAttempt: Boolean) {
    val cardDescription =
        CardDescription(
            cardInfo.brand,
            cardInfo.last4,
            cardInfo.name
        )
    posSender.sendResponseToPos(
        OnPinRequested(
            canSkip,
            cardDescription,
            finalPinAttempt
        )
    )
  }
}

/**
 * Maps each native hint to the SecureSessionUxHint of the same name; because this when has no else
 * branch, a new native constant fails compilation until it is mapped here. DO_NOT_USE has no
 * counterpart and throws IllegalStateException.
 */
fun CrSecureSessionUxHint.asSecureSessionUxHint(): SecureSessionUxHint = when (this) {
  CR_SECURESESSION_FEATURE_SERVER_UX_HINT_NO_SUGGESTED_ACTION ->
    SECURESESSION_FEATURE_SERVER_UX_HINT_NO_SUGGESTED_ACTION
  CR_SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_RETRY ->
    SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_RETRY
  CR_SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_ACTIVATION ->
    SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_ACTIVATION
  CR_SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_CONTACT_SUPPORT ->
    SECURESESSION_FEATURE_SERVER_UX_HINT_SUGGEST_CONTACT_SUPPORT
  CR_SECURESESSION_FEATURE_SERVER_UX_HINT_COUNT ->
    SECURESESSION_FEATURE_SERVER_UX_HINT_COUNT
  CR_SECURESESSION_FEATURE_SERVER_UX_HINT_DO_NOT_USE ->
    throw IllegalStateException("inavlid ux hint: $this")
}
