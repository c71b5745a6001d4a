/*
 * Binds the loyalty_no_thanks layout to LoyaltyNoThanksScreen renderings. The runner looks up its
 * views once when it is built and fades the content in. Each showRendering then applies the
 * background theme, routes back and New Sale to the rendering's onNewSale, sets the texts and
 * passes the receipt-sent views to renderReceiptSent. Factory supplies the injected
 * MerchantImagePicasso, and Binding registers Factory::create as the way to build a runner for
 * that screen type.
 */
package com.squareup.loyalty.enrollment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps.BackgroundTheme.DarkTheme
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps.BackgroundTheme.MerchantHeroImage
import com.squareup.loyalty.ui.FlyingStarsBackgroundView
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.sdk.reader.api.R
import com.squareup.util.exhaustive
import com.squareup.util.fadeIn
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler
import javax.inject.Inject

internal class LoyaltyNoThanksLayoutRunner(
  private val view: View,
  private val merchantImagePicasso: MerchantImagePicasso
) : LayoutRunner<LoyaltyNoThanksScreen> {
  private val newSale: TextView = view.findViewById(R.id.loyalty_new_sale)
  private val stars = view.findViewById<FlyingStarsBackgroundView>(R.id.loyalty_stars_background)
  private val content = view.findViewById<View>(R.id.loyalty_enrollment_no_thanks_content)
  private val receiptSentLayout: ViewGroup = view.findViewById(R.id.receipt_sent_layout)
  private val receiptSentTitle: TextView = view.findViewById(R.id.checkout_receipt_sent_label)
  private val noThanksTextView: TextView = view.findViewById(R.id.loyalty_enrollment_no_thanks_text_view)
  private val merchantImage: ImageView = view.findViewById(R.id.loyalty_enrollment_merchant_image)
  private val merchantImageOverlay: View = view.findViewById(R.id.loyalty_enrollment_merchant_image_overlay)
  /**
   * The platform's medium animation duration in milliseconds, used only for the content fade-in.
   */
  private val animTimeMs = view.resources.getInteger(android.R.integer.config_mediumAnimTime)

  /**
   * Runs once per inflated view rather than once per rendering, so later renderings do not replay
   * the fade.
   */
  init {
    content.fadeIn(animTimeMs)
  }

  override fun showRendering(
    rendering: LoyaltyNoThanksScreen,
    containerHints: ContainerHints
  ) {
    val backgroundTheme = rendering.data.backgroundTheme
    // exhaustive makes the when cover every BackgroundTheme subtype, so a new theme will not
    // compile until it is handled here.
    when (backgroundTheme) {
      is DarkTheme -> stars.ensureAnimationStarted()
      is MerchantHeroImage -> loadMerchantBackground(
          merchantImage,
          merchantImagePicasso,
          rendering.workflowMerchantImage,
          merchantImageOverlay
      )
    }.exhaustive

    // Both handlers are replaced on every rendering, so they always call the latest rendering's
    // callback. The debounced listener ignores rapid repeat taps.
    view.setBackHandler { rendering.onNewSale() }
    newSale.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onNewSale()
      }
    })
    newSale.text = rendering.data.newSaleText
    noThanksTextView.text = rendering.data.noThanksText

    renderReceiptSent(rendering.data.receiptSent, receiptSentLayout, receiptSentTitle)
  }

  /**
   * Holds the injected image loader, so Binding can build a runner from the inflated view alone.
   */
  class Factory @Inject constructor(private val merchantImagePicasso: MerchantImagePicasso) {
    fun create(view: View): LoyaltyNoThanksLayoutRunner {
      return LoyaltyNoThanksLayoutRunner(
          view, merchantImagePicasso
      )
    }
  }

  class Binding(factory: Factory) : AbstractWorkflowViewFactory.LayoutBinding<LoyaltyNoThanksScreen> by AbstractWorkflowViewFactory.bindLayout(
      LoyaltyNoThanksScreen::class,
      R.layout.loyalty_no_thanks,
      factoryCreate = factory::create
  )
}
