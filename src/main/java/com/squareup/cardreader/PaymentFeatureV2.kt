/*
 * Bridges the point-of-sale side and the native payment library in both directions. Inbound,
 * handleMessage turns each PaymentFeatureMessage into one PaymentFeatureNative call on
 * featurePointer, sends the resulting PaymentFeatureResult to the POS through posSender and also
 * returns it. InitializePaymentFeature has to be handled first, because it is what assigns
 * featurePointer; any other message before it fails on the unset lateinit field. Outbound, the
 * PaymentFeature overrides receive raw integer codes and byte arrays, and all but
 * onAudioVisualRequest hand them unchanged to the optional legacy delegate before converting the
 * codes with swigToEnum and the mapping functions here into PaymentFeatureOutput values for the
 * POS. resetIfInitilized terminates and frees the native state.
 */
package com.squareup.cardreader

import com.squareup.cardreader.PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEFAULT
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.CancelPayment
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.CheckCardPresence
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.EnableSwipePassthrough
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.InitializePaymentFeature
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.ProcessARPC
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectAccountType
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SelectApplication
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.SendReaderPowerupHint
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartEmvPaymentInteraction
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartTmnPaymentInteraction
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.TmnSendBytesToReader
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.CardAction
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.CardAction.*
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnAudioRequest
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnCardPresenceChanged
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnContactlessEmvAuthRequest
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnDisplayRequest
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnEmvAuthRequest
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnPaymentComplete
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnPaymentComplete.PaymentResult
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnPaymentComplete.PaymentResult.*
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.OnSwipePassthrough
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.PaymentFeatureResult
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.StandardPaymentMessage
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PaymentFeatureOutput.StandardPaymentMessage.*
import com.squareup.cardreader.lcr.CrAudioVisualId
import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.cardreader.lcr.CrPaymentCardAction
import com.squareup.cardreader.lcr.CrPaymentPaymentResult
import com.squareup.cardreader.lcr.CrPaymentResult
import com.squareup.cardreader.lcr.CrPaymentStandardMessage
import com.squareup.cardreader.lcr.CrsTmnAudio
import com.squareup.cardreader.lcr.CrsTmnBrandId
import com.squareup.cardreader.lcr.CrsTmnMessage
import com.squareup.cardreader.lcr.CrsTmnRequestType
import com.squareup.cardreader.lcr.PaymentFeatureNative
import com.squareup.cardreader.lcr.SWIGTYPE_p_cr_payment_t
import com.squareup.cardreader.lcr.TmnTransactionResult as LcrTmnTransactionResult

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Arrays

import shadow.timber.log.Timber

/** Convert the [CardInfo] into the model [CardDescription] */
internal fun CardInfo.toCardDescription(): CardDescription = CardDescription(
    brand = brand,
    last4 = last4,
    name = name
)

/**
 * Maps the native audio cue to the POS enum constant of the same name. The when has no else
 * branch, so a constant added to CrsTmnAudio stops this from compiling until it is mapped here;
 * the same holds for the other mapping functions below.
 */
private fun CrsTmnAudio.toPosEnum() = when (this) {
  CrsTmnAudio.TMN_AUDIO_QP_SUCCESS -> TmnAudio.TMN_AUDIO_QP_SUCCESS
  CrsTmnAudio.TMN_AUDIO_ID_SUCCESS -> TmnAudio.TMN_AUDIO_ID_SUCCESS
  CrsTmnAudio.TMN_AUDIO_SUICA_SUCCESS -> TmnAudio.TMN_AUDIO_SUICA_SUCCESS
  CrsTmnAudio.TMN_AUDIO_SUICA_SUCCESS_2 -> TmnAudio.TMN_AUDIO_SUICA_SUCCESS_2
  CrsTmnAudio.TMN_AUDIO_FAILURE -> TmnAudio.TMN_AUDIO_FAILURE
  CrsTmnAudio.TMN_AUDIO_RE_TOUCH_LOOP -> TmnAudio.TMN_AUDIO_RE_TOUCH_LOOP
}

/**
 * The native type is imported under the alias LcrTmnTransactionResult to keep it apart from the
 * POS TmnTransactionResult; each constant maps to its same-named POS constant, and
 * onTmnTransactionComplete is the caller.
 */
private fun LcrTmnTransactionResult.toPosEnum() = when (this) {
  LcrTmnTransactionResult.TMN_RESULT_SUCCESS -> TmnTransactionResult.TMN_RESULT_SUCCESS
  LcrTmnTransactionResult.TMN_RESULT_CARD_READ_ERROR -> TmnTransactionResult.TMN_RESULT_CARD_READ_ERROR
  LcrTmnTransactionResult.TMN_RESULT_DISABLED_CARD -> TmnTransactionResult.TMN_RESULT_DISABLED_CARD
  LcrTmnTransactionResult.TMN_RESULT_INVALID_BRAND_SELECTION -> TmnTransactionResult.TMN_RESULT_INVALID_BRAND_SELECTION
  LcrTmnTransactionResult.TMN_RESULT_CANCELLATION -> TmnTransactionResult.TMN_RESULT_CANCELLATION
  LcrTmnTransactionResult.TMN_RESULT_INSUFFICIENT_BALANCE -> TmnTransactionResult.TMN_RESULT_INSUFFICIENT_BALANCE
  LcrTmnTransactionResult.TMN_RESULT_WAITING_FOR_RETOUCH -> TmnTransactionResult.TMN_RESULT_WAITING_FOR_RETOUCH
  LcrTmnTransactionResult.TMN_RESULT_TMN_CENTER_ERROR -> TmnTransactionResult.TMN_RESULT_TMN_CENTER_ERROR
  LcrTmnTransactionResult.TMN_RESULT_POLLING_TIMEOUT -> TmnTransactionResult.TMN_RESULT_POLLING_TIMEOUT
  LcrTmnTransactionResult.TMN_RESULT_IMPOSSIBLE_OPERATION -> TmnTransactionResult.TMN_RESULT_IMPOSSIBLE_OPERATION
  LcrTmnTransactionResult.TMN_RESULT_MULTIPLE_CARDS_DETECTED -> TmnTransactionResult.TMN_RESULT_MULTIPLE_CARDS_DETECTED
  LcrTmnTransactionResult.TMN_RESULT_EXCEED_THRESHOLD -> TmnTransactionResult.TMN_RESULT_EXCEED_THRESHOLD
  LcrTmnTransactionResult.TMN_RESULT_CENTER_OPERATION_FAILED -> TmnTransactionResult.TMN_RESULT_CENTER_OPERATION_FAILED
  LcrTmnTransactionResult.TMN_RESULT_INVALID_PARAMETER -> TmnTransactionResult.TMN_RESULT_INVALID_PARAMETER
  LcrTmnTransactionResult.TMN_RESULT_SUMMARY_ERROR -> TmnTransactionResult.TMN_RESULT_SUMMARY_ERROR
  LcrTmnTransactionResult.TMN_RESULT_DISABLED_TERMINAL -> TmnTransactionResult.TMN_RESULT_DISABLED_TERMINAL
  LcrTmnTransactionResult.TMN_RESULT_ONLINE_PROCESSING_FAILURE -> TmnTransactionResult.TMN_RESULT_ONLINE_PROCESSING_FAILURE
  LcrTmnTransactionResult.TMN_RESULT_MIRYO_RESOLUTION_FAILURE -> TmnTransactionResult.TMN_RESULT_MIRYO_RESOLUTION_FAILURE
  LcrTmnTransactionResult.TMN_RESULT_MIRYO_RESULT_FAILURE -> TmnTransactionResult.TMN_RESULT_MIRYO_RESULT_FAILURE
  LcrTmnTransactionResult.TMN_RESULT_OTHER -> TmnTransactionResult.TMN_RESULT_OTHER
}

/**
 * Converts the native display message chosen in onDisplayRequest into the POS TmnMessage constant
 * of the same name.
 */
private fun CrsTmnMessage.toPosEnum() = when (this) {
  CrsTmnMessage.TMN_MSG_UNKNOWN_ERROR -> TmnMessage.TMN_MSG_UNKNOWN_ERROR
  CrsTmnMessage.TMN_MSG_WAITING -> TmnMessage.TMN_MSG_WAITING
  CrsTmnMessage.TMN_MSG_PROCESSING_TRANSACTION -> TmnMessage.TMN_MSG_PROCESSING_TRANSACTION
  CrsTmnMessage.TMN_MSG_COMPLETE_NORMAL_SETTLE -> TmnMessage.TMN_MSG_COMPLETE_NORMAL_SETTLE
  CrsTmnMessage.TMN_MSG_INSUFFICIENT_BALANCE -> TmnMessage.TMN_MSG_INSUFFICIENT_BALANCE
  CrsTmnMessage.TMN_MSG_SEVERAL_SUICA_CARD -> TmnMessage.TMN_MSG_SEVERAL_SUICA_CARD
  CrsTmnMessage.TMN_MSG_RETAP_WAITING -> TmnMessage.TMN_MSG_RETAP_WAITING
  CrsTmnMessage.TMN_MSG_ONLINE_PROCESSING -> TmnMessage.TMN_MSG_ONLINE_PROCESSING
  CrsTmnMessage.TMN_MSG_COMPLETE_NORMAL_CHECK_BAL -> TmnMessage.TMN_MSG_COMPLETE_NORMAL_CHECK_BAL
  CrsTmnMessage.TMN_MSG_READ_ERROR -> TmnMessage.TMN_MSG_READ_ERROR
  CrsTmnMessage.TMN_MSG_WRITE_ERROR -> TmnMessage.TMN_MSG_WRITE_ERROR
  CrsTmnMessage.TMN_MSG_INVALID_CARD -> TmnMessage.TMN_MSG_INVALID_CARD
  CrsTmnMessage.TMN_MSG_CANCEL -> TmnMessage.TMN_MSG_CANCEL
  CrsTmnMessage.TMN_MSG_DIFFERENT_CARD -> TmnMessage.TMN_MSG_DIFFERENT_CARD
  CrsTmnMessage.TMN_MSG_COMMON_ERROR -> TmnMessage.TMN_MSG_COMMON_ERROR
  CrsTmnMessage.TMN_MSG_EXCEEDED_LIMIT_AMOUNT -> TmnMessage.TMN_MSG_EXCEEDED_LIMIT_AMOUNT
  CrsTmnMessage.TMN_MSG_EXPIRED_CARD -> TmnMessage.TMN_MSG_EXPIRED_CARD
  CrsTmnMessage.TMN_MSG_LOCKED_MOBILE_SERVICE -> TmnMessage.TMN_MSG_LOCKED_MOBILE_SERVICE
  CrsTmnMessage.TMN_MSG_WRONG_CARD_ERROR -> TmnMessage.TMN_MSG_WRONG_CARD_ERROR
  CrsTmnMessage.TMN_MSG_POLLING_TIMEOUT -> TmnMessage.TMN_MSG_POLLING_TIMEOUT
  CrsTmnMessage.TMN_MSG_MIRYO_RESULT_SUCCESS -> TmnMessage.TMN_MSG_MIRYO_RESULT_SUCCESS
  CrsTmnMessage.TMN_MSG_MIRYO_RESULT_FAILURE -> TmnMessage.TMN_MSG_MIRYO_RESULT_FAILURE
  CrsTmnMessage.TMN_MSG_MIRYO_RESULT_UNKNOWN -> TmnMessage.TMN_MSG_MIRYO_RESULT_UNKNOWN
}

/**
 * Goes the other way, turning the POS request type into the native one before
 * payment_tmn_start_transaction receives it.
 */
private fun TmnRequestType.toSwigEnum() = when (this) {
  TmnRequestType.TMN_REQUEST_TRANSACTION -> CrsTmnRequestType.TMN_REQUEST_TRANSACTION
  TmnRequestType.TMN_REQUEST_CHECK_BALANCE -> CrsTmnRequestType.TMN_REQUEST_CHECK_BALANCE
  TmnRequestType.TMN_REQUEST_CANCELLATION -> CrsTmnRequestType.TMN_REQUEST_CANCELLATION
  TmnRequestType.TMN_REQUEST_CHECK_HISTORY -> CrsTmnRequestType.TMN_REQUEST_CHECK_HISTORY
  TmnRequestType.TMN_REQUEST_ONLINE_TEST -> CrsTmnRequestType.TMN_REQUEST_ONLINE_TEST
  TmnRequestType.TMN_REQUEST_CHECK_RESULT -> CrsTmnRequestType.TMN_REQUEST_CHECK_RESULT
  TmnRequestType.TMN_REQUEST_VOID_UNKNOWN -> CrsTmnRequestType.TMN_REQUEST_VOID_UNKNOWN
}

/**
 * Converts the POS brand for payment_tmn_start_transaction; unlike the private mappings above it
 * is internal, so other code in the module can call it.
 */
internal fun TmnBrandId.toSwigEnum() = when (this) {
  TmnBrandId.TMN_BRAND_ID_COMMON -> CrsTmnBrandId.TMN_BRAND_ID_COMMON
  TmnBrandId.TMN_BRAND_ID_QUICPAY -> CrsTmnBrandId.TMN_BRAND_ID_QUICPAY
  TmnBrandId.TMN_BRAND_ID_ID -> CrsTmnBrandId.TMN_BRAND_ID_ID
  TmnBrandId.TMN_BRAND_ID_SUICA -> CrsTmnBrandId.TMN_BRAND_ID_SUICA
  TmnBrandId.TMN_BRAND_ID_RAKUTEN -> CrsTmnBrandId.TMN_BRAND_ID_RAKUTEN
  TmnBrandId.TMN_BRAND_ID_WAON -> CrsTmnBrandId.TMN_BRAND_ID_WAON
  TmnBrandId.TMN_BRAND_ID_NANACO -> CrsTmnBrandId.TMN_BRAND_ID_NANACO
  TmnBrandId.TMN_BRAND_ID_PITAPA -> CrsTmnBrandId.TMN_BRAND_ID_PITAPA
}

/**
 * Converts the POS account type into the native one; handleMessage uses it for SelectAccountType
 * and, with the default type, for every EMV payment start.
 */
internal fun PaymentAccountType.toSwigEnum() = when (this) {
  PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEFAULT -> CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEFAULT
  PaymentAccountType.PAYMENT_ACCOUNT_TYPE_SAVINGS -> CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_SAVINGS
  PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEBIT -> CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEBIT
  PaymentAccountType.PAYMENT_ACCOUNT_TYPE_CREDIT -> CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_CREDIT
}

/**
 * Payment feature for one reader: it handles PaymentFeatureMessage inputs, is handed to the native
 * library as its PaymentFeature object, and as a CanReset lets its native state be torn down.
 */
class PaymentFeatureV2(
  private val posSender: SendsToPos<PaymentFeatureOutput>,
  private val cardreaderProvider: CardreaderPointerProvider,
  private val legacyDelegate: SingleReaderLegacyDelegateProvider
) : CanReset,
    PaymentFeature,
    ReaderMessageHandler<PaymentFeatureMessage, Unit, PaymentFeatureResult> {

  /**
   * Looked up on every callback rather than cached, so each call sees whatever delegate the
   * provider holds at that moment; null means only the POS is told.
   */
  private fun delegate(): PaymentFeature? = legacyDelegate.delegate()
  /**
   * Opaque native handle assigned only by initializePayment. Reading it before then throws
   * UninitializedPropertyAccessException, which is why resetIfInitilized checks isInitialized
   * first.
   */
  private lateinit var featurePointer: SWIGTYPE_p_cr_payment_t

  /**
   * The context argument is ignored. Each branch yields the CrPaymentResult of one native call;
   * the result is reported rather than acted on, so a failing native call still produces an
   * ordinary PaymentFeatureResult.
   */
  override fun handleMessage(
    message: PaymentFeatureMessage,
    context: Unit?
  ): PaymentFeatureResult {
    // The when lists every PaymentFeatureMessage subtype with no else, so a new message type needs
    // a branch here. For StartEmvPaymentInteraction the account type is always
    // PAYMENT_ACCOUNT_TYPE_DEFAULT and the enums reach the native call as swigValue() integers,
    // whereas the TMN and SelectAccountType branches pass enum objects.
    val paymentResult: CrPaymentResult = when (message) {
      is InitializePaymentFeature ->
        initializePayment(message.mcc, message.currencyCode)
      is StartEmvPaymentInteraction ->
        PaymentFeatureNative.payment_start_payment(
          featurePointer, message.amountAuthorized,
          PAYMENT_ACCOUNT_TYPE_DEFAULT.toSwigEnum().swigValue(),
          message.transactionType.swigValue(),
          message.year, message.month, message.day,
          message.hour, message.minute, message.second
        )
      is StartTmnPaymentInteraction ->
        PaymentFeatureNative.payment_tmn_start_transaction(
          featurePointer,
          message.requestType.toSwigEnum(), message.transactionId,
          message.brandId.toSwigEnum(), message.amountAuthorized
        )
      is CancelPayment ->
        PaymentFeatureNative.cr_payment_cancel_payment(featurePointer)
      is SelectApplication ->
        PaymentFeatureNative.payment_select_application(
          featurePointer, message.application.adfName
        )
      is ProcessARPC ->
        PaymentFeatureNative.payment_process_server_response(
          featurePointer, message.data
        )
      is CheckCardPresence ->
        PaymentFeatureNative.cr_payment_request_card_presence(featurePointer)

      is EnableSwipePassthrough ->
        PaymentFeatureNative.cr_payment_enable_swipe_passthrough(featurePointer, message.enable)
      is SendReaderPowerupHint ->
        PaymentFeatureNative.payment_send_powerup_hint(featurePointer, message.timeoutSeconds)
      is SelectAccountType ->
        PaymentFeatureNative.payment_select_account_type(
          featurePointer, message.accountType.toSwigEnum()
        )
      is TmnSendBytesToReader ->
        PaymentFeatureNative.payment_tmn_send_bytes_to_reader(featurePointer, message.tmnBytes)
    }
    // The same result is both pushed to the POS and returned, so the caller gets it synchronously
    // while POS listeners get it as a message.
    posSender.sendResponseToPos(PaymentFeatureResult(paymentResult, message))
    return PaymentFeatureResult(paymentResult, message)
  }

  /**
   * Stores the native handle and reports CR_PAYMENT_RESULT_SUCCESS without inspecting anything
   * payment_initialize produced.
   */
  private fun initializePayment(
    mcc: Int,
    currencyCode: Int
  ): CrPaymentResult {
    // Passing this gives the native feature the object whose PaymentFeature overrides below carry
    // its events to the delegate and the POS.
    featurePointer =
      PaymentFeatureNative.payment_initialize(
        cardreaderProvider.cardreaderPointer(), this, mcc, currencyCode
      )
    return CrPaymentResult.CR_PAYMENT_RESULT_SUCCESS
  }

  /**
   * Terminates the native feature and then frees it; term comes first because it still works on
   * the handle that free releases. Without the isInitialized check, resetting a feature that was
   * never initialized would throw.
   */
  override fun resetIfInitilized() {
    if (this::featurePointer.isInitialized) {
      PaymentFeatureNative.cr_payment_term(featurePointer)
      PaymentFeatureNative.cr_payment_free(featurePointer)
    }
  }

  private fun sendTmnBytesToReader(tmnBytes: ByteArray): CrPaymentResult? {
    return PaymentFeatureNative.payment_tmn_send_bytes_to_reader(featurePointer, tmnBytes)
  }

  override fun onCardPresenceChanged(
    present: Boolean,
    willContinuePayment: Boolean,
    presenceWasPreviouslyUnknown: Boolean
  ) {
    // The delegate is told before the POS, so an exception from the delegate keeps the POS message
    // from being sent. presenceWasPreviouslyUnknown reaches only the delegate; the POS output
    // carries just present and willContinuePayment.
    delegate()?.onCardPresenceChanged(present, willContinuePayment, presenceWasPreviouslyUnknown)
    posSender.sendResponseToPos(OnCardPresenceChanged(present, willContinuePayment))
  }

  override fun onCardActionRequired(
    cardActionCode: Int,
    stdMsgCode: Int
  ) {
    // Both codes arrive as native integers; swigToEnum turns them into native enums and
    // toCardAction and toStandardMessage into POS types, so a card action code matching
    // CR_PAYMENT_CARD_ACTION_INSERT becomes CardAction.InsertCard.
    delegate()?.onCardActionRequired(cardActionCode, stdMsgCode)
    posSender.sendResponseToPos(
      PaymentFeatureOutput.OnCardActionRequired(
        toCardAction(
          CrPaymentCardAction.swigToEnum(cardActionCode)
        ),
        toStandardMessage(
          CrPaymentStandardMessage.swigToEnum(stdMsgCode)
        )
      )
    )
  }

  /**
   * The EmvApplication array goes to the POS as is; SelectApplication in handleMessage is the
   * matching input, passing an application's adfName to payment_select_application.
   */
  override fun onListApplications(applications: Array<EmvApplication>) {
    delegate()?.onListApplications(applications)
    posSender.sendResponseToPos(
      PaymentFeatureOutput.OnApplicationSelectionRequired(
        applications
      )
    )
  }

  override fun onAccountSelectionRequired(
    accounts: IntArray,
    languageBytes: ByteArray,
    applicationId: String
  ) {
    // Account codes become CrPaymentAccountType values through accountTypesFromInt and are mapped
    // to POS values one by one in their original order; languageBytes is split into two-byte
    // entries by languagePrefsFromBytes. SelectAccountType in handleMessage is the matching input.
    delegate()?.onAccountSelectionRequired(accounts, languageBytes, applicationId)
    posSender.sendResponseToPos(
      PaymentFeatureOutput.OnAccountSelectionRequired(
        accountTypesFromInt(accounts).map { toPosEnum(it) },
        languagePrefsFromBytes(languageBytes), applicationId
      )
    )
  }

  override fun onPaymentComplete(
    data: ByteArray,
    paymentResultCode: Int,
    approvedOffline: Boolean,
    cardInfo: CardInfo?,
    stdMsgCode: Int,
    paymentTimingsArray: Array<PaymentTiming>,
    cardActionCode: Int
  ) {
    delegate()?.onPaymentComplete(
      data,
      paymentResultCode,
      approvedOffline,
      cardInfo,
      stdMsgCode,
      paymentTimingsArray,
      cardActionCode
    )
    // Only paymentResultCode and stdMsgCode go through this class's mappers; cardActionCode is
    // converted with swigToEnum alone, so the POS receives the native CrPaymentCardAction rather
    // than a CardAction. A null cardInfo yields a null card description.
    posSender.sendResponseToPos(
      OnPaymentComplete(
        data,
        toPaymentResult(
          CrPaymentPaymentResult.swigToEnum(paymentResultCode)
        ),
        approvedOffline,
        if (cardInfo != null) toCardDescription(
          cardInfo
        ) else null,
        toStandardMessage(
          CrPaymentStandardMessage.swigToEnum(stdMsgCode)
        ),
        paymentTimingsArray,
        CrPaymentCardAction.swigToEnum(cardActionCode)
      )
    )
  }

  /**
   * cardInfo is non-null here, unlike in onPaymentComplete, so a card description is always built.
   * ProcessARPC in handleMessage is the input that passes a server response back through
   * payment_process_server_response.
   */
  override fun onEmvAuthRequest(
    data: ByteArray,
    cardPresenceRequired: Boolean,
    cardInfo: CardInfo
  ) {
    delegate()?.onEmvAuthRequest(data, cardPresenceRequired, cardInfo)
    posSender.sendResponseToPos(
      OnEmvAuthRequest(
        data, cardPresenceRequired, toCardDescription(cardInfo)
      )
    )
  }

  /**
   * Same shape as onEmvAuthRequest, but sent as its own output type so the POS can tell a
   * contactless authorization request from a contact one.
   */
  override fun onContactlessEmvAuthRequest(
    data: ByteArray,
    cardPresenceRequired: Boolean,
    cardInfo: CardInfo
  ) {
    delegate()?.onContactlessEmvAuthRequest(data, cardPresenceRequired, cardInfo)
    posSender.sendResponseToPos(
      OnContactlessEmvAuthRequest(
        data, cardPresenceRequired, toCardDescription(cardInfo)
      )
    )
  }

  /**
   * The TMN authorization bytes are forwarded to the POS untouched.
   */
  override fun onTmnAuthRequest(data: ByteArray) {
    delegate()?.onTmnAuthRequest(data)
    posSender.sendResponseToPos(PaymentFeatureOutput.OnTmnAuthRequest(data))
  }

  override fun onSwipePassthrough(
    data: ByteArray,
    cardInfo: CardInfo
  ) {
    // EnableSwipePassthrough in handleMessage is the input that switches passthrough on the native
    // side; here the swipe data goes to the POS with its card description.
    delegate()?.onSwipePassthrough(data, cardInfo)
    posSender.sendResponseToPos(OnSwipePassthrough(data, toCardDescription(cardInfo)))
  }

  override fun onCardholderNameReceived(cardInfo: CardInfo) {
    // Only the converted card description goes to the POS.
    delegate()?.onCardholderNameReceived(cardInfo)
    posSender.sendResponseToPos(
      PaymentFeatureOutput.OnCardholderNameReceived(toCardDescription(cardInfo))
    )
  }

  override fun onTmnDataToTmn(
    transactionId: String,
    data: ByteArray
  ) {
    // transactionId and data go to the POS unchanged; TmnSendBytesToReader in handleMessage is the
    // input carrying bytes in the opposite direction, to the reader.
    delegate()?.onTmnDataToTmn(transactionId, data)
    posSender.sendResponseToPos(
      PaymentFeatureOutput.OnTmnDataToTmn(transactionId, data)
    )
  }

  override fun onTmnTransactionComplete(
    tmnTransactionResultCode: Int,
    paymentTimingsArray: Array<PaymentTiming>
  ) {
    delegate()?.onTmnTransactionComplete(tmnTransactionResultCode, paymentTimingsArray)
    // The code is resolved through the native TmnTransactionResult, written here with its full
    // name although it is also imported as LcrTmnTransactionResult, and then mapped to the POS
    // enum by the extension above.
    posSender.sendResponseToPos(
      PaymentFeatureOutput.OnTmnTransactionComplete(
        com.squareup.cardreader.lcr.TmnTransactionResult.swigToEnum(tmnTransactionResultCode).toPosEnum(),
        paymentTimingsArray
      )
    )
  }

  override fun onDisplayRequest(
    displayMessageCode: Int,
    amount: String,
    balance: String
  ) {
    // Only the message code is converted; amount and balance stay as the strings the native side
    // supplied.
    delegate()?.onDisplayRequest(displayMessageCode, amount, balance)
    posSender.sendResponseToPos(
      OnDisplayRequest(
        CrsTmnMessage.swigToEnum(displayMessageCode).toPosEnum(), amount, balance
      )
    )
  }

  override fun onAudioRequest(audioMessageCode: Int) {
    // The audio code goes through CrsTmnAudio.swigToEnum and then the CrsTmnAudio mapping at the
    // top of this file.
    delegate()?.onAudioRequest(audioMessageCode)
    posSender.sendResponseToPos(OnAudioRequest(CrsTmnAudio.swigToEnum(audioMessageCode).toPosEnum()))
  }

  override fun onTmnWriteNotify(
    balanceBefore: Int,
    amount: Int,
    miryoData: ByteArray
  ) {
    delegate()?.onTmnWriteNotify(balanceBefore, amount, miryoData)
    // The POS output is a single object with no fields, so balanceBefore, amount and miryoData
    // reach only the legacy delegate.
    posSender.sendResponseToPos(PaymentFeatureOutput.OnTmnWriteNotify)
  }

  /**
   * CardAction.None and CardAction.InsertCard are written in full because StandardPaymentMessage,
   * also star-imported, has members with the same names; the other targets are unique and need no
   * prefix.
   */
  private fun toCardAction(cardAction: CrPaymentCardAction): CardAction {
    return when (cardAction) {
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_NONE -> CardAction.None
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_INSERT -> CardAction.InsertCard
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_INSERT_AGAIN -> ReinsertCard
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_SWIPE_TECHNICAL -> RequestSwipeTechnical
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_SWIPE_SCHEME -> RequestSwipeScheme
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_SWIPE_AGAIN -> SwipeAgain
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_INSERT_FROM_CONTACTLESS -> InsertFromContactless
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_CARD_ERROR_TRY_ANOTHER_CARD -> ContactlessErrorTryAnotherCard
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_CARD_ERROR_TRY_AGAIN -> ContactlessErrorTryAgain
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_SEE_PHONE_FOR_INSTRUCTION -> ContactlessSeePhone
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_PRESENT_ONLY_ONE -> ContactlessPresentOnlyOne
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_UNLOCK_PHONE_TO_PAY -> ContactlessUnlockPhoneToPay
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_CARD_LIMIT_EXCEEDED_ERROR_TRY_ANOTHER_CARD -> ContactlessCardLimitExceededTryAnotherCard
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_CONTACTLESS_CARD_LIMIT_EXCEEDED_INSERT_CARD -> ContactlessLimitExceededInsertCard
      CrPaymentCardAction.CR_PAYMENT_CARD_ACTION_REQUEST_TAP -> RequestTap
    }
  }

  /**
   * Exhaustive mapping of the native payment outcome used by onPaymentComplete; some names change
   * on the way, for instance MAGSWIPE becomes Magstripe.
   */
  private fun toPaymentResult(paymentResult: CrPaymentPaymentResult): PaymentResult {
    return when (paymentResult) {
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_TERMINATED -> Terminated
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_SUCCESS_ICC_APPROVE -> SuccessIccApprove
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_SUCCESS_ICC_APPROVE_WITH_SIGNATURE -> SuccessIccApproveWithSignature
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_FAILURE_ICC_DECLINE -> FailureIccDecline
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_FAILURE_ICC_REVERSE -> FailureIccReverse
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_SUCCESS_MAGSWIPE -> SuccessMagstripe
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_SUCCESS_MAGSWIPE_SCHEME_FALLBACK -> SuccessMagstripeSchemeFallback
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_SUCCESS_MAGSWIPE_TECHNICAL_FALLBACK -> SuccessMagstripeTechnicalFallback
      CrPaymentPaymentResult.CR_PAYMENT_PAYMENT_RESULT_TIMED_OUT -> TimedOut
    }
  }

  /**
   * The same naming clash applies in reverse: StandardPaymentMessage.None and
   * StandardPaymentMessage.InsertCard are qualified to keep them apart from the CardAction
   * members.
   */
  private fun toStandardMessage(standardMessage: CrPaymentStandardMessage): StandardPaymentMessage {
    return when (standardMessage) {
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_NONE -> StandardPaymentMessage.None
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_AMOUNT -> Amount
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_AMOUNT_OK -> AmountOk
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_APPROVED -> Approved
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_CALL_YOUR_BANK -> CallYourBank
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_CANCEL_OR_ENTER -> CancelOrEnter
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_CARD_ERROR -> CardError
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_DECLINED -> Declined
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_ENTER_AMOUNT -> EnterAmount
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_ENTER_PIN -> EnterPin
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_INCORRECT_PIN -> IncorrectPin
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_INSERT_CARD -> StandardPaymentMessage.InsertCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_NOT_ACCEPTED -> NotAccepted
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PIN_OK -> PinOk
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PLEASE_WAIT -> PleaseWait
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PROCESSING_ERROR -> ProcessingError
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_REMOVE_CARD -> RemoveCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_USE_CHIP_READER -> UseChipReader
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_USE_MAG_STRIP -> UseMagStrip
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_TRY_AGAIN -> TryAgain
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_WELCOME -> Welcome
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PRESENT_CARD -> PresentCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PROCESSING -> Processing
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_CARD_READ_OK_PLS_REMOVE_CARD -> CardReadOkPlsRemoveCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PLS_INSERT_OR_SWIPE_CARD -> PlsInsertOrSwipeCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PLS_PRESENT_ONE_CARD -> PlsPresentOneCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_APPROVED_PLS_SIGN -> ApprovedPlsSign
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_AUTHORISING_PLS_WAIT -> AuthorisingPlsWait
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_INSERT_SWIPE_OR_TRY_ANOTHER_CARD -> InsertSwipeOrTryAnotherCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PLS_INSERT_CARD -> PlsInsertCard
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_NO_MSG -> NoMsg
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_SEE_PHONE_FOR_INSTRUCTIONS -> SeePhoneForInstructions
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_PRESENT_CARD_AGAIN -> PresentCardAgain
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_UNLOCK_PHONE_TO_PAY -> UnlockPhoneToPay
      CrPaymentStandardMessage.CR_PAYMENT_STD_MSG_TOO_MANY_TAP -> TooManyTap
    }
  }

  /**
   * Unlike every other callback here, this one skips the legacy delegate, and the native
   * CrAudioVisualId goes to the POS without a POS-side mapping.
   */
  override fun onAudioVisualRequest(audioVisualId: Int) {
    posSender.sendResponseToPos(
        PaymentFeatureOutput.OnAudioVisualRequest(CrAudioVisualId.swigToEnum(audioVisualId))
    )
  }

  /**
   * Helpers used by onAccountSelectionRequired; they need no instance state.
   */
  companion object {

    /**
     * Reads the bytes as consecutive two-byte language entries, each decoded as UTF-8. A null
     * array gives an empty list. For a 5-byte input [a, b, 0, 0, c] with a and b nonzero: i=0
     * keeps the pair a,b; i=2 skips the all-zero pair; i=4 fails the i < size - 1 test, so the odd
     * trailing byte c is dropped and one entry is returned.
     */
    fun languagePrefsFromBytes(languageBytes: ByteArray?): List<String> {
      val languages: MutableList<String> = ArrayList()
      if (languageBytes == null) {
        return languages
      }
      var i = 0
      // The bound size - 1 keeps i + 1 inside the array.
      while (i < languageBytes.size - 1) {
        // Make sure we skip the null pairs.
        if (languageBytes[i] != 0.toByte() || languageBytes[i + 1] != 0.toByte()) {
          // A pair with only one zero byte is still kept and decoded.
          val twoBytes = byteArrayOf(languageBytes[i], languageBytes[i + 1])
          try {
            languages.add(
                String(twoBytes, Charset.forName("UTF-8"))
            )
          } catch (e: UnsupportedEncodingException) {
            Timber.w("Couldn't decode ${Arrays.toString(twoBytes)}")
          }
        }
        i += 2
      }
      return languages
    }

    /**
     * Produces one enum per integer in input order; an empty array gives an empty list.
     */
    fun accountTypesFromInt(accounts: IntArray): List<CrPaymentAccountType> {
      val accountTypes: MutableList<CrPaymentAccountType> =
        ArrayList()
      for (account in accounts) {
        accountTypes.add(CrPaymentAccountType.swigToEnum(account))
      }
      return accountTypes
    }
  }
}
