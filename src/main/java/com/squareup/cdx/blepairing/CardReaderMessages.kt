/*
 * Builds user-facing text for BLE card reader pairing from string resources, evaluated against the
 * Application context. Four of the methods share getNameSerialNumMessage, which fills a "name"
 * placeholder with the reader name and a "serial_number" placeholder with the value
 * LastFourDigits.getLastDigitsAsSerialNumber derives from that name. They differ only in which
 * resource they use. The confirmation content fills only "serial_number".
 */
package com.squareup.cdx.blepairing

import android.app.Application
import android.content.Context
import androidx.annotation.StringRes
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.PhraseModel
import javax.inject.Inject

internal class CardReaderMessages @Inject constructor(
  val application: Application
) {

  fun getScanResultRowTitle(
    bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier
  ): String {
    return getNameSerialNumMessage(
      bleCardreaderIdentifier.name,
      R.string.pairing_list_row_text
    )
  }

  fun getProgressTitle(bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier): String {
    return getNameSerialNumMessage(
      bleCardreaderIdentifier.name,
      R.string.pairing_progress_title
    )
  }

  fun getPairingFailureMessage(
    bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier
  ): String {
    return getNameSerialNumMessage(
      bleCardreaderIdentifier.name,
      R.string.ble_pairing_failed_message
    )
  }

  fun getConfirmationTitle(bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier): String {
    return getNameSerialNumMessage(
      bleCardreaderIdentifier.name,
      R.string.pairing_confirmation_title
    )
  }

  /**
   * Only "serial_number" is filled here, so this resource gets no "name" value.
   */
  fun getConfirmationContent(bleCardreaderIdentifier: CardreaderIdentifier.BleCardreaderIdentifier): String {
    return PhraseModel(R.string.pairing_confirmation_message)
      .with(
        "serial_number",
        LastFourDigits.getLastDigitsAsSerialNumber(bleCardreaderIdentifier.name)
      )
      .evaluate(application as Context).toString()
  }

  /**
   * A null name becomes an empty string for "name", but the original nullable name is still passed
   * to getLastDigitsAsSerialNumber.
   */
  private fun getNameSerialNumMessage(
    name: String?,
    @StringRes resId: Int
  ): String {
    return PhraseModel(resId)
      .with("name", name ?: "")
      .with("serial_number", LastFourDigits.getLastDigitsAsSerialNumber(name))
      .evaluate(application as Context).toString()
  }
}
