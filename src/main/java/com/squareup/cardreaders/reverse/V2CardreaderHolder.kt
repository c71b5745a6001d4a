/*
 * Mirrors a v2 Cardreader's state into the legacy CardReaderInfo held by a CardReaderContext, so
 * code reading that info sees the reader's connection, type, tamper, card presence, serial,
 * firmware, battery and secure-session values. Callers use updateCardReaderInfo: it writes the
 * type and connected flag for any Connected reader, and calls updateForConnectedSmart for
 * ConnectedSmart readers. Changes in card insertion are also reported to the status listener from
 * RealCardReaderListeners.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.CardReaderBatteryInfo
import com.squareup.cardreader.CardReaderContext
import com.squareup.cardreader.CardReaderInfo.SecureSessionState
import com.squareup.cardreader.PaymentFeature
import com.squareup.cardreader.RealCardReaderListeners
import com.squareup.cardreader.lcr.CrTamperStatus
import com.squareup.cardreaders.BatteryLevel
import com.squareup.cardreaders.BatteryState.HasBattery
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.Cardreader.Connected
import com.squareup.cardreaders.Cardreader.Connected.ConnectedSmart
import com.squareup.cardreaders.Readiness.NotReady.SecureSessionNotReady
import com.squareup.cardreaders.SecureSessionReadiness.NotReady.Denied
import com.squareup.cardreaders.SecureSessionReadiness.NotReady.FatalError
import com.squareup.cardreaders.SecureSessionReadiness.NotReady.ServerError
import com.squareup.cardreaders.SecureSessionReadiness.NotReady.WaitingForSecureSession
import com.squareup.cardreaders.TamperState

/**
 * Contains a reference to a CardReaderContext and its underlying CardReader/Cardreader.
 * Note that the context is the source of truth for the cardReaderId and cardReaderInfo,
 * the cardreader is the source of truth for many other things like tamper/security/battery info
 */
internal data class V2CardreaderHolder(
  val context: CardReaderContext,
  val v2Cardreader: Cardreader,
  val paymentFeatureDelegate: PaymentFeature,
  private val cardReaderListeners: RealCardReaderListeners
) {

  /**
   * Read once at construction, so every update writes into this same instance.
   */
  private val cardReaderInfo = context.cardReaderInfo

  /**
   * For a connected reader the connected flag is set last, after type and smart-reader fields. A
   * disconnected reader only clears the flag and keeps all other fields from earlier updates.
   */
  fun updateCardReaderInfo() {
    if (v2Cardreader is Connected) {
      cardReaderInfo.readerType = v2Cardreader.type.asLegacyReaderType()
      cardReaderInfo.lcrReaderType = v2Cardreader.type.asLcrReaderType()
      if (v2Cardreader is ConnectedSmart) {
        updateForConnectedSmart()
      }
      cardReaderInfo.setConnected(true)
    } else {
      cardReaderInfo.setConnected(false)
    }
  }

  private fun updateForConnectedSmart() {
    // Throws IllegalStateException if reached for a non-smart reader, and smart-casts v2Cardreader
    // for the property reads below.
    check(v2Cardreader is ConnectedSmart)

    // Update tamper status
    cardReaderInfo.tamperStatus = when (v2Cardreader.tamperState) {
      TamperState.NotTampered -> CrTamperStatus.CR_TAMPER_STATUS_NORMAL
      is TamperState.Tampered -> CrTamperStatus.CR_TAMPER_STATUS_TAMPERED
    }
    // Presence is set and the listener called only when the value changes, so repeated updates
    // send no duplicate events. Presence is written before the callback, so the listener sees the
    // new value.
    if (cardReaderInfo.isCardPresent != v2Cardreader.cardInserted) {
      cardReaderInfo.setCardPresence(v2Cardreader.cardInserted)
      if (v2Cardreader.cardInserted) {
        cardReaderListeners.cardReaderStatusListener.onCardInserted(cardReaderInfo)
      } else {
        cardReaderListeners.cardReaderStatusListener.onCardRemoved(cardReaderInfo)
      }
    }
    cardReaderInfo.hardwareSerialNumber = v2Cardreader.serialNumber
    cardReaderInfo.firmwareVersion = v2Cardreader.firmwareVersion
    // A reader whose battery state is not HasBattery leaves the previously stored battery info
    // unchanged.
    when (val batteryState = v2Cardreader.batteryState) {
      is HasBattery -> {
        cardReaderInfo
            .setBatteryInfo(
                CardReaderBatteryInfo.Builder().apply {
                  setBatteryMode(batteryState.batteryStatus.asLcrBatteryMode())
                  setPercentage(batteryState.batteryPercentage)
                  setCritical(batteryState.batteryLevel === BatteryLevel.CRITICAL)
                }
                    .build()
            )
      }
    }
    // Mapping between new secure session states and LCR SecureSessionState.
    when (val emvReadiness = v2Cardreader.paymentReadiness.emvDipReady) {
      is SecureSessionNotReady -> {
        cardReaderInfo.setSecureSessionState(
            when (emvReadiness.details) {
              // WaitingForSecureSession maps to INVALID, and the three error details map to
              // DENIED. Any emvDipReady value that is not SecureSessionNotReady counts as VALID.
              WaitingForSecureSession -> SecureSessionState.INVALID
              is Denied, ServerError, FatalError -> SecureSessionState.DENIED
            }
        )
      }
      else -> {
        cardReaderInfo.setSecureSessionState(SecureSessionState.VALID)
      }
    }

    // Set to the constant 1 on every smart-reader update rather than read from the reader.
    cardReaderInfo.chargeCycleCount = 1
  }

  override fun toString(): String {
    return "CardreaderHolder($v2Cardreader id=${context.cardReaderId.id} / ${context.cardReaderInfo})"
  }
}
