/*
 * Handles card reader status callbacks, but acts on only three of them. After the backend
 * initializes, it sends the feature toggles, mcc and currency code to the reader. It relays secure
 * session messages from the reader to the server and passes the reply or an error back to the
 * reader. When an R12 finishes initializing, it reports a successful pairing to the oracle's
 * pairing listener. Every other callback has an empty body.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReader
import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.CardReaderStatusListener
import com.squareup.cardreader.SecureSessionService
import com.squareup.cardreader.lcr.CrSecureSessionResult
import com.squareup.cardreader.lcr.CrSecureSessionUxHint
import com.squareup.cardreader.protos.ReaderProtos
import com.squareup.protos.client.bills.CardData
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.settings.server.Features
import com.squareup.ui.settings.paymentdevices.CardReaderOracle

/**
 * The mcc and currencyCode values are passed unchanged to initializeFeatures, and features is
 * queried again each time a backend initializes.
 */
class LegacyReaderStatusListener constructor(
  private val features: Features,
  private val currencyCode: Int,
  private val mcc: Int,
  private val secureSessionService: SecureSessionService,
  private val cardReaderOracle: CardReaderOracle,
) : CardReaderStatusListener {

  /**
   * This and the other empty overrides ignore the event, so changing the listener's behaviour
   * means filling in the matching method.
   */
  override fun onCardInserted(cardReaderInfo: CardReaderInfo) {}

  override fun onCardRemoved(cardReaderInfo: CardReaderInfo) {}

  override fun onBatteryUpdate(cardReaderInfo: CardReaderInfo) {}

  override fun onBatteryDead(cardReaderInfo: CardReaderInfo) {}

  override fun onAudioReaderFailedToConnect(cardReaderInfo: CardReaderInfo) {}

  override fun onDeviceUnsupported(cardReaderInfo: CardReaderInfo) {}

  override fun onFullCommsEstablished(cardReaderInfo: CardReaderInfo) {}

  /**
   * A T2 card-data reader type always continues, and any other type continues only if USE_R6 or
   * USE_R12 is on. For example, an R12 with both toggles off returns here, and its features are
   * never initialized.
   */
  override fun onCardReaderBackendInitialized(cardReader: CardReader) {
    val cardReaderInfo = cardReader.cardReaderInfo
    if (cardReaderInfo.readerType !== CardData.ReaderType.T2 &&
        !features.isEnabled(Features.Feature.USE_R6) &&
        !features.isEnabled(Features.Feature.USE_R12)
    ) {
      return
    }
    // Each firmware flag copies its matching feature toggle at call time, so a toggle change
    // reaches a reader only at that reader's next backend initialization.
    val reader_feature_flag = ReaderProtos.ReaderFeatureFlags.Builder()
    reader_feature_flag.quickchip_fw209030 = features.isEnabled(Features.Feature.READER_FW_209030_QUICKCHIP)

    reader_feature_flag.pinblock_format_v2 = features.isEnabled(Features.Feature.READER_FW_PINBLOCK_V2)

    reader_feature_flag.account_type_selection =
      features.isEnabled(Features.Feature.READER_FW_ACCOUNT_TYPE_SELECTION)

    reader_feature_flag.spoc_prng_seed = features.isEnabled(Features.Feature.READER_FW_SPOC_PRNG_SEED)

    reader_feature_flag.sonic_branding = features.isEnabled(Features.Feature.READER_FW_SONIC_BRANDING)

    reader_feature_flag.common_debit_support =
      features.isEnabled(Features.Feature.READER_FW_COMMON_DEBIT_SUPPORT)

    // Arguments go mcc first and currency code second, and the flags are built before the call.
    cardReader.initializeFeatures(mcc, currencyCode, reader_feature_flag.build())
  }

  override fun initializingSecureSession(cardReaderInfo: CardReaderInfo) {
  }

  override fun onInitFirmwareUpdateRequired(cardReaderInfo: CardReaderInfo) {}

  override fun onInitRegisterUpdateRequired(cardReaderInfo: CardReaderInfo) {}

  override fun onReaderReady() {}

  override fun onSecureSessionValid(cardReaderInfo: CardReaderInfo) {}

  override fun onSecureSessionInvalid(cardReaderInfo: CardReaderInfo) {}

  /**
   * Each message starts its own request and subscription, and the reply goes back to the same
   * reader that sent the message.
   */
  override fun sendSecureSessionMessageToServer(cardReader: CardReader, message: ByteArray) {
    secureSessionService.sendSecureSessionContents(message)
        .successOrFailure()
        .subscribe { result ->
          when (result) {
            is HandleSuccess -> cardReader.processSecureSessionMessageFromServer(result.response)
            is ShowFailure -> cardReader.notifySecureSessionServerError()
          }
        }
  }

  override fun onSecureSessionDenied(
    cardReaderInfo: CardReaderInfo,
    localizedTitle: String,
    localizedDescription: String,
    uxHint: CrSecureSessionUxHint,
  ) {
  }

  override fun onSecureSessionAborted(
    cardReaderInfo: CardReaderInfo,
    reason: CardReader.AbortSecureSessionReason
  ) {}

  override fun onSecureSessionError(
    cardReaderInfo: CardReaderInfo,
    secureSessionResult: CrSecureSessionResult,
  ) {
  }

  /**
   * Only the R12 card-data type is reported, compared by identity, so other reader types finish
   * initializing without a pairing event.
   */
  override fun onInitializationComplete(cardReaderInfo: CardReaderInfo) {
    if (cardReaderInfo.readerType === CardData.ReaderType.R12) {
      cardReaderOracle.pairingEventListener.succeededPairing(cardReaderInfo)
    }
  }

  override fun onTamperData(
    cardReader: CardReader,
    tamperData: ByteArray,
  ) {}

  override fun onTmsCountryCode(cardReaderInfo: CardReaderInfo) {}

  override fun onCoreDump(cardReader: CardReader, keyBytes: ByteArray, dataBytes: ByteArray) {}

  override fun onReaderError(cardReader: CardReader) {}
}
