/*
 * Binds a ReceiptSmsMarketingInputScreen to an inflated view. The constructor looks up the widgets
 * once and sets up phone-style input. showRendering re-applies text and callbacks on every new
 * rendering. Strings are resolved through resources overridden to the buyer's locale rather than
 * the device's. The Factory supplies the injected scrubber, so callers only pass the view.
 */
package com.squareup.checkoutflow.receipt.receiptsmsmarketing.receiptsmsmarketinginput

import android.text.InputType
import android.view.View
import android.widget.TextView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.glyph.GlyphTypeface
import com.squareup.locale.LocaleOverrideFactory
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoEditText
import com.squareup.sdk.reader.api.R
import com.squareup.text.InsertingScrubber
import com.squareup.text.ScrubbingTextWatcher
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.ui.resources.FixedText
import com.squareup.util.Views
import javax.inject.Inject
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class SmsMarketingInputLayoutRunner(
  private val view: View,
  private val insertingScrubber: InsertingScrubber
) : LayoutRunner<ReceiptSmsMarketingInputScreen> {

  private val buyerActionBar: BuyerNohoActionBar = Views.findById(view, R.id.buyer_action_bar)
  private val inputField: NohoEditText = Views.findById(view, R.id.input_field)
  private val sendButton: NohoButton = Views.findById(view, R.id.confirm_button)
  private val helperText: TextView = Views.findById(view, R.id.helper_text)

  init {
    // The raw input type asks for a phone keypad without changing the field's transformation
    // method.
    inputField.setRawInputType(InputType.TYPE_CLASS_PHONE)
    // Each edit is passed through the injected scrubber as the user types.
    inputField.addTextChangedListener(
      object : ScrubbingTextWatcher(
        insertingScrubber,
        inputField
      ) {}
    )
    Views.setVisible(helperText)
  }

  override fun showRendering(
    rendering: ReceiptSmsMarketingInputScreen,
    containerHints: ContainerHints
  ) {
    // Every getString call inside this block resolves against the buyer-locale Resources.
    LocaleOverrideFactory(view.context, rendering.buyerLocale).getRes().run {
      buyerActionBar.setBuyerLocale(rendering.buyerLocale)
      buyerActionBar.setTitle(FixedText(getString(R.string.sms_marketing_input_enter_phone_number)))
      buyerActionBar.setupUpGlyph(GlyphTypeface.Glyph.BACK_ARROW) { rendering.onExitInputClicked() }

      helperText.text = rendering.terms
      inputField.hint = getString(R.string.buyer_receipt_text_hint)
      sendButton.text = getString(R.string.sms_marketing_input_submit)
      // The listener is replaced on each rendering, so taps reach the latest callbacks, and
      // debouncing drops rapid repeat taps.
      sendButton.setOnClickListener(
        object : DebouncedOnClickListener() {
          override fun doClick(v: View) {
            // The text is trimmed, so an empty or blank field sends an empty string.
            rendering.onSendClicked("${inputField.text}".trim())
          }
        }
      )
      view.setBackHandler { rendering.onBackPressed() }
    }
  }

  class Factory @Inject constructor(
    private val insertingScrubber: InsertingScrubber
  ) {
    fun create(view: View) = SmsMarketingInputLayoutRunner(
      view,
      insertingScrubber
    )
  }
}
