/*
 * Displays a loyalty enrollment screen and sends the user's taps back to it as callbacks. The
 * views are looked up once, when the runner is built. The phone field gets its formatting watcher
 * once, in init. After that, each call to showRendering copies the rendering's texts, background
 * theme, button state and receipt state onto those views. It also replaces the click handlers, so
 * they call into the newest rendering. Factory holds the injected phone scrubber and image loader,
 * and Binding uses Factory to build one runner for each inflated layout.
 */
package com.squareup.loyalty.enrollment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.loyalty.ui.FlyingStarsBackgroundView
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoEditText
import com.squareup.sdk.reader.api.R
import com.squareup.text.InsertingScrubber
import com.squareup.text.ScrubbingTextWatcher
import com.squareup.util.exhaustive
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.text.setWorkflowText
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

/**
 * Binds a [LoyaltyEnrollmentEntryScreen] to the Loyalty enrollment layout.
 */
class LoyaltyEnrollmentEntryLayoutRunner(
  private val view: View,
  @InsertingScrubber.PhoneNumber private val phoneNumberScrubber: InsertingScrubber,
  private val merchantImagePicasso: MerchantImagePicasso
) : LayoutRunner<LoyaltyEnrollmentEntryScreen> {

  /**
   * Every view is looked up a single time here and then reused for every rendering that follows.
   */
  private val newSale: TextView = view.findViewById(R.id.loyalty_new_sale)
  private val title: TextView = view.findViewById(R.id.loyalty_enrollment_title)
  private val subtitle: TextView = view.findViewById(R.id.loyalty_enrollment_subtitle)
  private val noThanks: NohoButton = view.findViewById(R.id.loyalty_enrollment_button_no_thanks)
  private val checkIn: NohoButton = view.findViewById(R.id.loyalty_enrollment_button_sign_up)
  private val phoneEditText: NohoEditText =
    view.findViewById(R.id.loyalty_enrollment_phone_edit_text)
  private val termsOfService: TextView = view.findViewById(R.id.loyalty_enrollment_terms_of_service)
  private val stars = view.findViewById<FlyingStarsBackgroundView>(R.id.loyalty_stars_background)
  private val receiptSentLayout: ViewGroup = view.findViewById(R.id.receipt_sent_layout)
  private val receiptSentTitle: TextView = view.findViewById(R.id.checkout_receipt_sent_label)
  /**
   * This view is nullable, so the label text is set only when the layout contains this view.
   */
  private val phoneNumberLabel: TextView? = view.findViewById(R.id.loyalty_enrollment_phone_number_label)
  private val merchantImage: ImageView = view.findViewById(R.id.loyalty_enrollment_merchant_image)
  private val merchantImageOverlay: View =
    view.findViewById(R.id.loyalty_enrollment_merchant_image_overlay)

  /**
   * The watcher is added here rather than in showRendering, so renderings that arrive later don't
   * stack extra scrubbers on the same field.
   */
  init {
    phoneEditText.addTextChangedListener(object :
        ScrubbingTextWatcher(phoneNumberScrubber, phoneEditText) {})
  }

  override fun showRendering(
    rendering: LoyaltyEnrollmentEntryScreen,
    containerHints: ContainerHints
  ) {
    val backgroundTheme = rendering.data.backgroundTheme

    // Because of exhaustive, this when is treated as an expression, so adding a theme subclass
    // will not compile until that theme is handled here.
    when (backgroundTheme) {
      is LoyaltyEnrollmentProps.BackgroundTheme.DarkTheme -> {
        stars.ensureAnimationStarted()
      }
      is LoyaltyEnrollmentProps.BackgroundTheme.MerchantHeroImage -> {
        loadMerchantBackground(
            merchantImage,
            merchantImagePicasso,
            rendering.workflowMerchantImage,
            merchantImageOverlay)
      }
    }.exhaustive

    // Pressing the system back button does the same thing as tapping the new sale button.
    view.setBackHandler { rendering.onNewSale() }

    // The listeners are replaced on every rendering, so each tap reaches the callbacks of the
    // newest rendering. Taps that come too quickly after one another are ignored by the debounce.
    newSale.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: android.view.View) {
        rendering.onNewSale()
      }
    })
    newSale.text = rendering.data.newSaleText

    noThanks.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: android.view.View) {
        rendering.onNoThanks()
      }
    })
    noThanks.text = rendering.data.noThanksText

    checkIn.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: android.view.View) {
        // The field's text is read when the button is tapped, so the callback gets the scrubbed
        // text as it is on screen.
        rendering.onCheckIn(phoneEditText.text.toString())
      }
    })
    checkIn.text = rendering.data.checkInText

    phoneNumberLabel?.text = rendering.data.phoneNumberLabel
    title.text = rendering.data.title
    subtitle.text = rendering.data.subtitle
    termsOfService.text = rendering.data.termsOfServiceText

    phoneEditText.hint = rendering.data.phoneTextHint
    phoneEditText.setWorkflowText(rendering.phoneText)
    // A prefilled number is selected in full on focus, so the first key typed replaces it. The
    // cursor is also moved to the end, for example setSelection(10) when the field holds 10
    // characters, or 0 when the text is null.
    phoneEditText.isSelectAllOnFocus = rendering.data.isPhoneTextFromPrefill
    if (rendering.data.isPhoneTextFromPrefill) {
      phoneEditText.setSelection(phoneEditText.text?.length ?: 0)
    }

    checkIn.isEnabled = rendering.data.checkInButtonEnabled
    // The helper uses the receipt-sent state to decide what the receipt-sent views show.
    renderReceiptSent(rendering.data.receiptSent, receiptSentLayout, receiptSentTitle)
  }

  class Factory @Inject constructor(
    @InsertingScrubber.PhoneNumber private val phoneNumberScrubber: InsertingScrubber,
    private val merchantImagePicasso: MerchantImagePicasso
  ) {
    fun create(view: View): LoyaltyEnrollmentEntryLayoutRunner =
      LoyaltyEnrollmentEntryLayoutRunner(view, phoneNumberScrubber, merchantImagePicasso)
  }

  /**
   * Binding ties the screen class to the loyalty_enrollment_entry layout and calls factory::create
   * with each view inflated from that layout.
   */
  class Binding(factory: Factory) : AbstractWorkflowViewFactory.LayoutBinding<LoyaltyEnrollmentEntryScreen> by AbstractWorkflowViewFactory.bindLayout(
      LoyaltyEnrollmentEntryScreen::class,
      R.layout.loyalty_enrollment_entry,
      runnerConstructor = factory::create)
}
