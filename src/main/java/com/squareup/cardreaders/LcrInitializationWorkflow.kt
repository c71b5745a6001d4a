package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage.ReaderInput.CardReaderFeatureMessage.InitializeCardReaderFeature
import com.squareup.cardreader.lcr.CrCardreaderType
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R12
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R12C
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R4
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_R6
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_T2
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_T2B
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_X2
import com.squareup.cardreader.lcr.CrCardreaderType.CR_CARDREADER_READER_TYPE_X2B
import com.squareup.cardreaders.CardreaderIdentifier.AudioCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.BleCardreaderIdentifier
import com.squareup.cardreaders.CardreaderIdentifier.InternalCardreaderIdentifier
import com.squareup.protos.client.tarkin.ReaderType

private const val WORKER_KEY = "init_worker"

/**
 * Only the eight listed reader types map; any other CrCardreaderType yields null, so callers must
 * handle an unrecognised reader.
 */
internal fun CrCardreaderType.decodeReaderType() =
  when (this) {
    CR_CARDREADER_READER_TYPE_R4 -> CardreaderType.R4
    CR_CARDREADER_READER_TYPE_R6 -> CardreaderType.R6
    CR_CARDREADER_READER_TYPE_R12 -> CardreaderType.R12
    CR_CARDREADER_READER_TYPE_R12C -> CardreaderType.R12C
    CR_CARDREADER_READER_TYPE_T2 -> CardreaderType.T2
    CR_CARDREADER_READER_TYPE_T2B -> CardreaderType.T2B
    CR_CARDREADER_READER_TYPE_X2 -> CardreaderType.X2
    CR_CARDREADER_READER_TYPE_X2B -> CardreaderType.X2B
    else -> null
  }

/**
 * There is no else branch, so adding a CardreaderType forces a new mapping here.
 */
internal fun CardreaderType.toTarkinReaderType(): ReaderType {
  return when (this) {
    // R4 has no tarkin ReaderType and throws IllegalArgumentException, so callers must exclude it
    // first.
    CardreaderType.R4 -> throw IllegalArgumentException("Invalid reader type for tarkin: $this")
    CardreaderType.R6 -> ReaderType.R6
    CardreaderType.R12 -> ReaderType.R12
    CardreaderType.R12C -> ReaderType.R12C
    CardreaderType.X2 -> ReaderType.X2
    CardreaderType.T2 -> ReaderType.T2
    CardreaderType.T2B -> ReaderType.T2B
    CardreaderType.X2B -> ReaderType.X2B
  }
}

/**
 * Only an internal reader passes true; audio and BLE readers both pass false. With no else branch,
 * a new identifier kind must be added here.
 */
internal fun lcrInitMessage(identifier: CardreaderIdentifier): InitializeCardReaderFeature {
  return when(identifier) {
    is AudioCardreaderIdentifier -> InitializeCardReaderFeature(false)
    is InternalCardreaderIdentifier -> InitializeCardReaderFeature(true)
    is BleCardreaderIdentifier -> InitializeCardReaderFeature(false)
  }
}
