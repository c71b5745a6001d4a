/*
 * Chooses the checkout-complete title and subtitle text and keeps no state. The SMS-marketing
 * result is checked first, and the receipt selection matters only when there was no SMS marketing.
 * Titles are LocaleTextModels bound to the buyer's locale. The one exception is the digital
 * receipt subtitle, which is FixedText.
 */
package com.squareup.checkoutflow.receipt

import com.squareup.checkoutflow.core.complete.CheckoutCompleteProps.GlyphData
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DeclineReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.FormalPaperReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.PaperReceipt
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade.SmsMarketingResult.NO_SMS_MARKETING
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade.SmsMarketingResult.SMS_MARKETING_ACCEPTED
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade.SmsMarketingResult.SMS_MARKETING_ALREADY_ACCEPTED
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelectionMade.SmsMarketingResult.SMS_MARKETING_DECLINED
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.ResourceString
import com.squareup.util.LocaleTextModel
import java.util.Locale
import javax.inject.Inject

class RealCheckoutCompleteGlyphData @Inject constructor() : CheckoutCompleteGlyphData {
  override fun getCheckoutCompleteGlyphData(
    buyerLocale: Locale,
    receiptSelectionMade: ReceiptSelectionMade
  ): GlyphData {
    val receiptSelection = receiptSelectionMade.receiptSelection
    val smsMarketingResult = receiptSelectionMade.smsMarketingResult

    // The when is used as an expression, so it must cover every SmsMarketingResult value. Adding a
    // new value will not compile until a branch is added here.
    return when (smsMarketingResult) {
      // Accepting SMS marketing is the only case that fills both the title and the subtitle with
      // marketing text.
      SMS_MARKETING_ACCEPTED -> {
        GlyphData(
            title = LocaleTextModel(buyerLocale, ResourceString(R.string.sms_marketing_youre_all_set)),
            subtitle = LocaleTextModel(
                buyerLocale, ResourceString(R.string.sms_marketing_check_your_texts)
            )
        )
      }
      SMS_MARKETING_ALREADY_ACCEPTED -> {
        GlyphData(
            title = LocaleTextModel(
                buyerLocale, ResourceString(R.string.sms_marketing_already_enrolled_title)
            ),
            subtitle = LocaleTextModel(
                buyerLocale, ResourceString(R.string.sms_marketing_already_enrolled_subtitle)
            )
        )
      }
      // After a decline, the transaction-complete title is shown with no subtitle, whatever
      // receipt was chosen.
      SMS_MARKETING_DECLINED -> {
        GlyphData(
            title = LocaleTextModel(
                buyerLocale, ResourceString(R.string.sms_marketing_transaction_complete)
            ),
            subtitle = null
        )
      }
      // This nested when must also cover every receipt selection. DigitalReceipt is matched with
      // is because it carries data, while the other selections are matched by value.
      NO_SMS_MARKETING -> when (receiptSelection) {
        // Declining a receipt reuses the send-receipt title and leaves the subtitle empty.
        DeclineReceipt -> {
          GlyphData(
              title = LocaleTextModel(buyerLocale, ResourceString(R.string.buyer_send_receipt_title)),
              subtitle = null
          )
        }
        // Plain and formal paper receipts share the same printed title.
        PaperReceipt, FormalPaperReceipt -> {
          GlyphData(
              title = LocaleTextModel(buyerLocale, ResourceString(R.string.buyer_receipt_printed)),
              subtitle = null
          )
        }
        is DigitalReceipt -> {
          // The subtitle shows the digital destination's value verbatim, without locale wrapping,
          // below the sent title.
          GlyphData(
              title = LocaleTextModel(buyerLocale, ResourceString(R.string.buyer_receipt_sent)),
              subtitle = FixedText(receiptSelection.digitalDestination.destination.value)
          )
        }
      }
    }
  }
}
