/*
 * Converts reader, connection, battery, brand and account-type enums between the cardreaders types
 * and the LCR and legacy proto types. Each function is a stateless extension built on a when
 * expression with no else branch, so adding a constant to a source enum or a subclass to the
 * sealed identifier stops that function compiling until it gets a mapping. The functions are
 * independent of each other, and only the account-type conversion can throw.
 */
package com.squareup.cardreaders.reverse

import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.PaymentAccountType
import com.squareup.cardreader.ReaderMessage.ReaderOutput.PowerFeatureOutput.BatteryMode
import com.squareup.cardreader.TmnBrandId
import com.squareup.cardreader.lcr.CrCardreaderType
import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.cardreader.lcr.CrsBatteryMode
import com.squareup.cardreader.lcr.CrsTmnBrandId
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.CardreaderType
import com.squareup.protos.client.bills.CardData

/**
 * Several readers collapse onto one proto type here: R12C reports as R12, T2B as T2 and X2B as X2,
 * so the proto value cannot tell these pairs apart. The JvmName annotations fix the static method
 * names that Java callers see.
 */
@JvmName("asLegacyReaderType") fun CardreaderType.asLegacyReaderType(): CardData.ReaderType = when (this) {
  CardreaderType.R12 -> CardData.ReaderType.R12
  // R4 has no proto reader type of its own, so it is reported as UNKNOWN.
  CardreaderType.R4 -> CardData.ReaderType.UNKNOWN
  CardreaderType.R6 -> CardData.ReaderType.R6
  CardreaderType.R12C -> CardData.ReaderType.R12
  CardreaderType.X2 -> CardData.ReaderType.X2
  CardreaderType.T2 -> CardData.ReaderType.T2
  CardreaderType.T2B -> CardData.ReaderType.T2
  CardreaderType.X2B -> CardData.ReaderType.X2
}

/**
 * Unlike the legacy mapping, each reader type keeps its own LCR constant, so the B and C variants
 * stay distinct.
 */
@JvmName("asLcrReaderType") fun CardreaderType.asLcrReaderType(): CrCardreaderType = when (this) {
  CardreaderType.R4 -> CrCardreaderType.CR_CARDREADER_READER_TYPE_R4
  CardreaderType.R6 -> CrCardreaderType.CR_CARDREADER_READER_TYPE_R6
  CardreaderType.R12 -> CrCardreaderType.CR_CARDREADER_READER_TYPE_R12
  CardreaderType.R12C -> CrCardreaderType.CR_CARDREADER_READER_TYPE_R12C
  CardreaderType.X2 -> CrCardreaderType.CR_CARDREADER_READER_TYPE_X2
  CardreaderType.T2 -> CrCardreaderType.CR_CARDREADER_READER_TYPE_T2
  CardreaderType.T2B -> CrCardreaderType.CR_CARDREADER_READER_TYPE_T2B
  CardreaderType.X2B -> CrCardreaderType.CR_CARDREADER_READER_TYPE_X2B
}

/**
 * Internal readers map to the RPC connection type, while BLE and audio identifiers map to their
 * own types.
 */
@JvmName("asConnectionType") fun CardreaderIdentifier.asConnectionType(): CardReaderInfo.ConnectionType = when (this) {
  is CardreaderIdentifier.BleCardreaderIdentifier -> CardReaderInfo.ConnectionType.BLE
  is CardreaderIdentifier.AudioCardreaderIdentifier -> CardReaderInfo.ConnectionType.AUDIO
  is CardreaderIdentifier.InternalCardreaderIdentifier -> CardReaderInfo.ConnectionType.RPC
}

/** Returns the LCR [CrsBatteryMode] for this [BatteryMode]. */
fun BatteryMode.asLcrBatteryMode(): CrsBatteryMode = when (this) {
  // The four battery states map one to one, going toward LCR, the opposite direction from the
  // brand and account conversions below.
  BatteryMode.BATTERY_MODE_CHARGING -> CrsBatteryMode.CRS_BATTERY_MODE_CHARGING
  BatteryMode.BATTERY_MODE_DISCHARGING -> CrsBatteryMode.CRS_BATTERY_MODE_DISCHARGING
  BatteryMode.BATTERY_MODE_CHARGED -> CrsBatteryMode.CRS_BATTERY_MODE_CHARGED
  BatteryMode.BATTERY_MODE_LOW_CRITICAL -> CrsBatteryMode.CRS_BATTERY_MODE_LOW_CRITICAL
}

/** Returns the supported POS [TmnBrandId] for this LCR [CrsTmnBrandId]. */
fun CrsTmnBrandId.toTmnBrandId(): TmnBrandId = when (this) {
  // Each of the eight LCR brand constants maps to the POS constant of the same name.
  CrsTmnBrandId.TMN_BRAND_ID_COMMON -> TmnBrandId.TMN_BRAND_ID_COMMON
  CrsTmnBrandId.TMN_BRAND_ID_QUICPAY -> TmnBrandId.TMN_BRAND_ID_QUICPAY
  CrsTmnBrandId.TMN_BRAND_ID_ID -> TmnBrandId.TMN_BRAND_ID_ID
  CrsTmnBrandId.TMN_BRAND_ID_SUICA -> TmnBrandId.TMN_BRAND_ID_SUICA
  CrsTmnBrandId.TMN_BRAND_ID_RAKUTEN -> TmnBrandId.TMN_BRAND_ID_RAKUTEN
  CrsTmnBrandId.TMN_BRAND_ID_WAON -> TmnBrandId.TMN_BRAND_ID_WAON
  CrsTmnBrandId.TMN_BRAND_ID_NANACO -> TmnBrandId.TMN_BRAND_ID_NANACO
  CrsTmnBrandId.TMN_BRAND_ID_PITAPA -> TmnBrandId.TMN_BRAND_ID_PITAPA
}

/** Returns the supported POS [PaymentAccountType] for this LCR [CrPaymentAccountType]. */
@JvmName("toPosEnum") fun CrPaymentAccountType.toPosEnum(): PaymentAccountType = when (this) {
  CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEFAULT -> PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEFAULT
  CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_SAVINGS -> PaymentAccountType.PAYMENT_ACCOUNT_TYPE_SAVINGS
  CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEBIT -> PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEBIT
  CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_CREDIT -> PaymentAccountType.PAYMENT_ACCOUNT_TYPE_CREDIT
  // MAX_NUM has no POS counterpart, so error throws IllegalStateException with the message
  // "invalid value". This is the only conversion in the file that can fail at runtime.
  CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_MAX_NUM -> error("invalid value")
}
