/*
 * Converts legacy card reader data into this package's types. It maps a reader's LCR type, falling
 * back to its card-data reader type, to a CardreaderType. It builds battery state only for types
 * that have a battery, translating legacy battery modes into the PowerFeatureOutput enum. It also
 * reads an identifier and firmware progress from a ReaderState. toBatteryState takes the type as
 * an argument, so a caller resolves it first, for example with toCardreaderType.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode.BATTERY_MODE_CHARGED
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode.BATTERY_MODE_CHARGING
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode.BATTERY_MODE_DISCHARGING
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode.BATTERY_MODE_LOW_CRITICAL
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R12
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R12C
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R6
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_T2
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_T2B
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_X2
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_X2B
import com.squareup.cardreader.lcr.CrsBatteryMode.CRS_BATTERY_MODE_CHARGED
import com.squareup.cardreader.lcr.CrsBatteryMode.CRS_BATTERY_MODE_CHARGING
import com.squareup.cardreader.lcr.CrsBatteryMode.CRS_BATTERY_MODE_DISCHARGING
import com.squareup.cardreader.lcr.CrsBatteryMode.CRS_BATTERY_MODE_LOW_CRITICAL
import com.squareup.cardreaders.CardreaderType.R12
import com.squareup.cardreaders.CardreaderType.R12C
import com.squareup.cardreaders.CardreaderType.R4
import com.squareup.cardreaders.CardreaderType.R6
import com.squareup.cardreaders.CardreaderType.T2
import com.squareup.cardreaders.CardreaderType.T2B
import com.squareup.cardreaders.CardreaderType.X2
import com.squareup.cardreaders.CardreaderType.X2B
import com.squareup.protos.client.bills.CardData
import com.squareup.ui.settings.paymentdevices.ReaderState
import shadow.timber.log.Timber

/**
 * The when is an expression, so it must cover every CardreaderType, and a new type will not
 * compile until it is placed in one of the branches.
 */
internal fun CardReaderInfo.toBatteryState(cardreaderType: CardreaderType) = when (cardreaderType) {
  // The level is computed from the type, the translated mode and the raw percentage, so the same
  // percentage can give a different level on R6 than on R12.
  R6, R12, R12C ->
    BatteryState.HasBattery(
        newBatteryMode,
        batteryPercentage,
        BatteryUtil.batteryLevel(
            cardreaderType,
            newBatteryMode,
            batteryPercentage
        )
    )
  R4, X2, X2B, T2, T2B -> BatteryState.HasNoBattery
}

internal fun CardReaderInfo.toCardreaderType(): CardreaderType? {
  // The local copy lets the null check smart-cast a property read.
  val lcrReaderType = lcrReaderType
  // A matching LCR type returns right away, and an unmatched or null one falls through to the
  // card-data check below.
  if (lcrReaderType != null) {
    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
    when (lcrReaderType) {
      CR_CARDREADER_READER_TYPE_R6 -> return R6
      CR_CARDREADER_READER_TYPE_R12 -> return R12
      CR_CARDREADER_READER_TYPE_R12C -> return R12C
      CR_CARDREADER_READER_TYPE_X2 -> return CardreaderType.X2
      CR_CARDREADER_READER_TYPE_X2B -> return CardreaderType.X2B
      CR_CARDREADER_READER_TYPE_T2 -> return CardreaderType.T2
      CR_CARDREADER_READER_TYPE_T2B -> return CardreaderType.T2B
    }
  }
  // Only X2 is recognised from the card-data reader type, so a null LCR type with an R12 card-data
  // type is logged at debug level and gives null.
  return when {
    readerType === CardData.ReaderType.X2 -> {
      CardreaderType.X2
    }
    else -> {
      Timber.d("unknown cardreader type: ${readerType} / ${lcrReaderType}")
      null
    }
  }
}

/** Use the new PowerFeatureOutput proto BatteryMode */
private val CardReaderInfo.newBatteryMode: PowerFeatureOutput.BatteryMode
  get() = when (batteryMode) {
    // Any other legacy mode, including null, is treated as discharging.
    CRS_BATTERY_MODE_CHARGING -> BATTERY_MODE_CHARGING
    CRS_BATTERY_MODE_DISCHARGING -> BATTERY_MODE_DISCHARGING
    CRS_BATTERY_MODE_CHARGED -> BATTERY_MODE_CHARGED
    CRS_BATTERY_MODE_LOW_CRITICAL -> BATTERY_MODE_LOW_CRITICAL
    else -> BATTERY_MODE_DISCHARGING
  }

internal fun ReaderState.identifier(): CardreaderIdentifier? {
  // A disconnected BLE reader is identified by its stored address and its nickname, or "Square
  // Reader" if there is none, and with no address the result is null.
  if (type === ReaderState.Type.READER_BLE_DISCONNECTED) {
    val name = nickname ?: "Square Reader"
    return cardReaderAddress?.let { CardreaderIdentifier.BleCardreaderIdentifier(it, name) }
  }
  // Gives null when the state carries no reader info.
  return cardReaderInfo?.getCardReaderIdentifier()
}

/**
 * Gives 0 for every state that is not a firmware-update progress state.
 */
internal val ReaderState.firmwareProgress
  get() = (this as? ReaderState.ForFwupProgress)?.currentPercentComplete ?: 0
