/*
 * Binds a WaitingForLoyaltyScreen rendering onto an inflated waiting_for_loyalty layout. Factory
 * receives the injected MerchantImagePicasso and builds one runner per inflated view, and Binding
 * wires that runner to the screen class through bindLayout. Each showRendering call picks the
 * background from the theme, routes both back and the new-sale button to onNewSale, and updates
 * the button text and the receipt-sent area.
 */
package com.squareup.loyalty.enrollment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.sdk.reader.api.R
import com.squareup.util.exhaustive
import javax.inject.Inject
import com.squareup.debounce.DebouncedOnClickListener
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class WaitingForLoyaltyLayoutRunner(
  private val merchantImagePicasso: MerchantImagePicasso,
  private val view: View
) : LayoutRunner<WaitingForLoyaltyScreen> {
  private val newSale: TextView = view.findViewById(R.id.loyalty_new_sale)
  private val receiptSentLayout = view.findViewById<ViewGroup>(R.id.receipt_sent_layout)
  private val receiptSentTitle = view.findViewById<TextView>(R.id.checkout_receipt_sent_label)

  private val merchantImage = view.findViewById<ImageView>(R.id.loyalty_enrollment_merchant_image)
  private val merchantImageOverlay: View =
    view.findViewById(R.id.loyalty_enrollment_merchant_image_overlay)

  override fun showRendering(
    rendering: WaitingForLoyaltyScreen,
    containerHints: ContainerHints
  ) {
    // The exhaustive suffix makes the when cover every BackgroundTheme subtype; DarkTheme does
    // nothing here, so only the hero-image theme loads the merchant image and its overlay.
    when (val backgroundTheme = rendering.data.backgroundTheme) {
      is LoyaltyEnrollmentProps.BackgroundTheme.MerchantHeroImage -> {
        loadMerchantBackground(
          merchantImage,
          merchantImagePicasso,
          rendering.workflowMerchantImage,
          merchantImageOverlay
        )
      }
      is LoyaltyEnrollmentProps.BackgroundTheme.DarkTheme -> {
      }
    }.exhaustive
    // The back handler and click listener are replaced on every rendering, so they call the latest
    // rendering's onNewSale rather than a stale one.
    view.setBackHandler { rendering.onNewSale() }

    newSale.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onNewSale()
      }
    })
    newSale.text = rendering.data.newSaleText
    renderReceiptSent(rendering.data.receiptSent, receiptSentLayout, receiptSentTitle)
  }

  class Binding(
    factory: Factory
  ) : AbstractWorkflowViewFactory.LayoutBinding<WaitingForLoyaltyScreen> by AbstractWorkflowViewFactory.bindLayout(
      WaitingForLoyaltyScreen::class,
      R.layout.waiting_for_loyalty,
      factory = factory::create
  )

  class Factory @Inject constructor(
    private val merchantImagePicasso: MerchantImagePicasso
  ) {
    fun create(view: View): WaitingForLoyaltyLayoutRunner {
      return WaitingForLoyaltyLayoutRunner(merchantImagePicasso, view)
    }
  }
}
