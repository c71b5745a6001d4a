package com.squareup.checkoutflow.receipt.receiptsmsmarketing.receiptsmsmarketingprompt

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.checkoutflow.receipt.receiptselection.ReceiptSelectionScreen
import com.squareup.debounce.Debouncers
import com.squareup.locale.LocaleOverrideFactory
import com.squareup.marketfont.MarketButton
import com.squareup.marketfont.MarketTextView
import com.squareup.phrase.Phrase
import com.squareup.sdk.reader.api.R
import com.squareup.ui.buyer.BuyerSpots
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.util.setGone
import com.squareup.util.setVisible
import com.squareup.util.setVisibleOrGone
import com.squareup.widgets.MessageView
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class ReceiptSmsMarketingPromptLayoutRunner(view: View) : LayoutRunner<ReceiptSmsMarketingPromptScreen> {

  private val context = view.context
  private val buyerActionBar: BuyerNohoActionBar = view.findViewById(R.id.buyer_action_bar)
  private val receiptSentLayout: ViewGroup = view.findViewById(R.id.receipt_sent_layout)
  private val receiptSentTitle: TextView = view.findViewById(R.id.checkout_receipt_sent_label)
  private val couponBusinessName: TextView = view.findViewById(R.id.coupon_business_name)
  private val couponTitle: TextView = view.findViewById(R.id.coupon_title)
  private val couponValue: TextView = view.findViewById(R.id.coupon_value)
  private val couponReason: TextView = view.findViewById(R.id.coupon_reason)
  private val disclaimer: MessageView = view.findViewById(R.id.sms_marketing_disclaimer)
  private val declineButton: MarketButton = view.findViewById(R.id.sms_marketing_decline_button)
  private val acceptButton: MarketButton = view.findViewById(R.id.sms_marketing_accept_button)

  private val languageSelectionButton: MarketTextView = view.findViewById(R.id.switch_language_button)

  init {
    view.setBackHandler { /* Back button is disabled */ }
  }

  override fun showRendering(screen: ReceiptSmsMarketingPromptScreen, containerHints: ContainerHints) {
    val (businessName, discount, _, couponTerms, receiptDestinationValue, buyerLocale, buyerLanguageState, actionBarRendering, onDecline, onAccept) = screen

    // Resources and formatter in the buyer's locale.
    val factory = LocaleOverrideFactory(context, buyerLocale)
    val res = factory.res

    buyerActionBar.updateRendering(actionBarRendering)

    if (receiptDestinationValue != null) {
      receiptSentLayout.setVisible()
      val receiptSentPhrase: Phrase = Phrase.from(res.getString(R.string.sms_marketing_receipt_sent_to))
      receiptSentTitle.text =
          receiptSentPhrase.put("destination", receiptDestinationValue).format().toString()
    } else {
      receiptSentLayout.setGone()
    }

    couponBusinessName.text = businessName
    couponTitle.text = res.getString(R.string.sms_marketing_prompt_title)
    couponValue.text = discount
    couponReason.text = res.getString(R.string.sms_marketing_prompt_subtitle)
    disclaimer.setText(couponTerms)
    disclaimer.setVisibleOrGone(couponTerms != null)

    declineButton.text = res.getString(R.string.sms_marketing_no_thanks)
    declineButton.setOnClickListener(Debouncers.debounce(View.OnClickListener { onDecline(Unit) }))

    acceptButton.text = res.getString(R.string.sms_marketing_sign_up)
    acceptButton.setOnClickListener(Debouncers.debounce(View.OnClickListener { onAccept(Unit) }))

    languageSelectionButton.setVisibleOrGone(buyerLanguageState is ReceiptSelectionScreen.BuyerLanguageState.Showing)

    if (buyerLanguageState is ReceiptSelectionScreen.BuyerLanguageState.Showing) {
      // The language name on the button is shown in the buyer's own locale.
      languageSelectionButton.text = factory.localeFormatter.displayLanguage()
      languageSelectionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
          res.getDrawable(R.drawable.buyer_language_icon),
          null,
          null,
          null
      )
      languageSelectionButton.setOnClickListener(Debouncers.debounce(View.OnClickListener {
        buyerLanguageState.onLanguageButtonClicked()
      }))
    }
  }

  object Binding : AbstractWorkflowViewFactory.LayoutBinding<ReceiptSmsMarketingPromptScreen> by AbstractWorkflowViewFactory.bindLayout(
      ReceiptSmsMarketingPromptScreen::class,
      R.layout.receipt_sms_marketing_prompt_view,
      ScreenHint(spot = BuyerSpots.BUYER_RIGHT),
      runnerConstructor = ::ReceiptSmsMarketingPromptLayoutRunner
  )
}
