/*
 * Shows a receipt-entry screen where the buyer types an email address or a phone number, drawing
 * everything from a ReceiptInputScreen rendering. Binding registers the buyer_input_view layout
 * with the workflow view factory and creates each runner through Factory, which supplies the
 * phone-number scrubber, the merchant image loader and the tutorial core. Every showRendering call
 * reapplies the listeners, hint, keyboard type, button text and disclaimer, but reloads the
 * merchant image only when it changes. When the view is attached a tutorial event is posted, and
 * when it is detached any pending image request is cancelled.
 */
package com.squareup.checkoutflow.receipt.receiptinput

import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach
import com.squareup.checkoutflow.receipt.receiptinput.ReceiptInputScreen.ScreenState.EmailInput
import com.squareup.checkoutflow.receipt.receiptinput.ReceiptInputScreen.ScreenState.SmsInput
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.merchantimages.MerchantImageConfiguration
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoEditText
import com.squareup.sdk.reader.api.R
import com.squareup.text.InsertingScrubber
import com.squareup.text.ScrubbingTextWatcher
import com.squareup.tutorialv2.TutorialCore
import com.squareup.ui.buyer.BuyerSpots
import com.squareup.ui.buyer.loadAfterMeasure
import com.squareup.ui.buyer.actionbar.BuyerNohoActionBar
import com.squareup.util.findById
import com.squareup.util.setTextAndVisibility
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ScreenHint
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class ReceiptInputLayoutRunner(
  private val view: View,
  private val scrubber: InsertingScrubber,
  private val merchantImagePicasso: MerchantImagePicasso,
  tutorialCore: TutorialCore
) : LayoutRunner<ReceiptInputScreen> {
  private val context = view.context
  private val buyerActionBar: BuyerNohoActionBar = view.findById(R.id.buyer_action_bar)
  private val inputField: NohoEditText = view.findById(R.id.input_field)
  private val sendButton: NohoButton = view.findById(R.id.confirm_button)
  private val helperText: TextView = view.findById(R.id.helper_text)
  private val merchantImage: ImageView = view.findViewById(R.id.merchant_image)
  private val receiptContent: View = view.findViewById(R.id.receipt_content)
  /**
   * Holds the last image that was requested and starts as null, so the first rendering with a
   * non-null image starts a load.
   */
  private var currentMerchantImage: WorkflowMerchantImage? = null
  /**
   * A single watcher instance is reused across renderings so it can be removed by identity before
   * being added again.
   */
  private val smsTextWatcher = object : ScrubbingTextWatcher(scrubber, inputField) {}

  init {
    view.doOnAttach {
      tutorialCore.post("Shown ReceiptInputScreen")
    }
    view.doOnDetach {
      merchantImagePicasso.cancelRequest(merchantImage)
    }
  }

  class Factory @Inject constructor(
    @InsertingScrubber.PhoneNumber private val phoneNumberScrubber: InsertingScrubber,
    private val merchantImagePicasso: MerchantImagePicasso,
    private val tutorialCore: TutorialCore
  ) {
    fun create(view: View): ReceiptInputLayoutRunner =
      ReceiptInputLayoutRunner(view, phoneNumberScrubber, merchantImagePicasso, tutorialCore)
  }

  override fun showRendering(
    rendering: ReceiptInputScreen,
    containerHints: ContainerHints
  ) {
    // Removing the watcher first keeps at most one copy attached. Without this, each SMS rendering
    // would stack another watcher, and switching to email would keep scrubbing the typed text.
    inputField.removeTextChangedListener(smsTextWatcher)
    if (rendering.screenState is SmsInput) {
      inputField.addTextChangedListener(smsTextWatcher)
    }

    // The != check uses equals, so an equal image on a later rendering skips the reload and its
    // background changes.
    if (rendering.merchantImage != currentMerchantImage) {
      currentMerchantImage = rendering.merchantImage
      merchantImage.loadAfterMeasure(
          merchantImagePicasso.load(rendering.merchantImage, MerchantImageConfiguration.Darkened),
          {
            receiptContent.setBackgroundResource(
                R.color.buyer_flow_merchant_background_translucent
            )
            buyerActionBar.setButtonBackground(R.color.marin_transparent)
          }
      )
    }

    val screenState = rendering.screenState

    // The back handler and the send listener capture this rendering's screenState, so both are
    // replaced on every call rather than left calling an older state's callbacks.
    view.setBackHandler { screenState.onExitInputClicked(Unit) }

    buyerActionBar.updateRendering(rendering.actionBarRendering)

    inputField.hint = screenState.inputHint.evaluate(context)
    // setRawInputType changes only the keyboard type and keeps the field's transformation method.
    // The when covers both states without an else branch.
    inputField.setRawInputType(
        when (screenState) {
          is EmailInput -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
          is SmsInput -> InputType.TYPE_CLASS_PHONE
        }
    )

    sendButton.text = rendering.sendButtonText.evaluate(context)
    sendButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        screenState.onSendClicked(inputField.text.toString().trim())
      }
    })

    helperText.setTextAndVisibility(rendering.disclaimer.evaluate(context))
  }

  /**
   * Binding delegates to bindLayout with the BUYER_RIGHT spot hint, and factory::create builds a
   * runner for each inflated view.
   */
  class Binding(
    factory: Factory
  ) : AbstractWorkflowViewFactory.LayoutBinding<ReceiptInputScreen> by AbstractWorkflowViewFactory.bindLayout(
      ReceiptInputScreen::class,
      layoutResId = R.layout.buyer_input_view,
      hint = ScreenHint(spot = BuyerSpots.BUYER_RIGHT),
      buildLayoutRunner = factory::create
  )
}
