/*
 * Describes a one-button error dialog as text models plus an okay callback, with a factory that
 * fills the title and button from fixed resources for a locale.
 */
package com.squareup.checkoutflow.receipt.receipterrordialog

import androidx.annotation.StringRes
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel
import com.squareup.util.LocaleTextModel
import java.util.Locale
import shadow.com.squareup.workflow.legacy.V2Screen

data class ReceiptErrorDialogScreen(
  val title: TextModel<CharSequence>,
  val message: TextModel<CharSequence>,
  val okayButtonText: TextModel<CharSequence>,
  val onOkayClicked: (Unit) -> Unit
) : V2Screen {
  companion object Factory {
    fun create(
      locale: Locale,
      @StringRes messageId: Int,
      onOkayClicked: () -> Unit
    ): ReceiptErrorDialogScreen {
      // The no-argument callback is wrapped to fit the (Unit) -> Unit field; only the message
      // varies between calls.
      return ReceiptErrorDialogScreen(
          LocaleTextModel(locale, ResourceString(R.string.buyer_receipt_invalid_input)),
          LocaleTextModel(locale, ResourceString(messageId)),
          LocaleTextModel(locale, ResourceString(android.R.string.ok)),
          { onOkayClicked() }
      )
    }
  }
}
