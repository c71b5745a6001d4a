/*
 * Binds the zero-point loyalty enrollment layout to its screen rendering. View references are
 * looked up once when the runner is built, and a recycler of reward tiers is attached to the
 * layout's RecyclerView at that time. Each showRendering call pushes the rendering's texts,
 * background choice, tier list and receipt state into those views, and rewires the back, new-sale
 * and join actions to that rendering's callbacks. Factory carries the injected dependencies, and
 * Binding pairs the screen class with its layout so that each inflated view gets a runner.
 */
package com.squareup.loyalty.enrollment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.noho.NohoButton
import com.squareup.noho.NohoRow
import com.squareup.recycler.RecyclerFactory
import com.squareup.sdk.reader.api.R
import com.squareup.util.exhaustive
import javax.inject.Inject
import shadow.com.squareup.cycler.BinderRowSpec
import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.toDataSource
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

/**
 * [LayoutRunner] for [LoyaltyZeroPointEnrollmentScreen].
 */
class LoyaltyZeroPointEnrollmentLayoutRunner(
  private val view: View,
  private val recyclerFactory: RecyclerFactory,
  private val merchantImagePicasso: MerchantImagePicasso
) : LayoutRunner<LoyaltyZeroPointEnrollmentScreen> {
  private val newSale: TextView = view.findViewById(R.id.loyalty_new_sale)
  private val title: TextView = view.findViewById(R.id.loyalty_zero_point_enrollment_title)
  private val subtitle: TextView = view.findViewById(R.id.loyalty_zero_point_enrollment_subtitle)
  private val rule: TextView = view.findViewById(R.id.loyalty_zero_point_enrollment_rule)
  private val join: NohoButton = view.findViewById(R.id.loyalty_zero_point_enrollment_button_join)
  private val receiptSentLayout: ViewGroup = view.findViewById(R.id.receipt_sent_layout)
  private val receiptSentTitle: TextView = view.findViewById(R.id.checkout_receipt_sent_label)
  private val recyclerView: RecyclerView =
    view.findViewById(R.id.loyalty_zero_point_enrollment_recycler)
  private val recycler: Recycler<LoyaltyZeroPointEnrollmentScreen.RewardTierDescription> = run {
    // The recycler is set up while the runner is being constructed, so the inflated layout must
    // already give the RecyclerView a layout manager; if it does not, construction throws
    // IllegalArgumentException.
    require(recyclerView.layoutManager != null) { "RecyclerView needs a layoutManager assigned." }
    Recycler.Config<LoyaltyZeroPointEnrollmentScreen.RewardTierDescription>().apply {
      mainDispatcher = recyclerFactory.mainDispatcher
      backgroundDispatcher = recyclerFactory.backgroundDispatcher
      // One NohoRow per reward tier: cost as label, name as value.
      row(
          BinderRowSpec<LoyaltyZeroPointEnrollmentScreen.RewardTierDescription,
              LoyaltyZeroPointEnrollmentScreen.RewardTierDescription, NohoRow>(
              { it is LoyaltyZeroPointEnrollmentScreen.RewardTierDescription },
              { creatorContext -> NohoRow(creatorContext.context) }
          ).apply {
            // The first bind argument is ignored because a row's text depends only on its tier.
            bind { _, rewardTier, row ->
              row.label = rewardTier.cost
              row.value = rewardTier.name
            }
          }
      )
    }.setUp(recyclerView)
  }
  private val merchantImage: ImageView = view.findViewById(R.id.loyalty_enrollment_merchant_image)
  private val merchantImageOverlay: View =
    view.findViewById(R.id.loyalty_enrollment_merchant_image_overlay)

  override fun showRendering(
    rendering: LoyaltyZeroPointEnrollmentScreen,
    containerHints: ContainerHints
  ) {
    // With .exhaustive, this when is used as an expression, so a new BackgroundTheme subtype must
    // be handled here. DarkTheme leaves the merchant image and overlay as they are.
    when(rendering.data.backgroundTheme) {
      is LoyaltyEnrollmentProps.BackgroundTheme.DarkTheme -> Unit // Do Nothing
      is LoyaltyEnrollmentProps.BackgroundTheme.MerchantHeroImage ->
        merchantImage.loadMerchantBackground(
            merchantImagePicasso,
        rendering.workflowMerchantImage,
        merchantImageOverlay
      )
    }.exhaustive
    // A back press and a New Sale tap both call onNewSale, so the two ways out act the same.
    view.setBackHandler { rendering.onNewSale() }
    // Listeners are set again on every rendering, so clicks always call the callbacks of the
    // latest rendering, not an earlier one.
    newSale.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onNewSale()
      }
    })
    newSale.text = rendering.data.newSaleText
    title.text = rendering.data.title
    subtitle.text = rendering.data.subtitle
    rule.text = rendering.data.loyaltyProgramRequirements
    // The whole tier list is handed over on every rendering as a new data source.
    recycler.setData(rendering.data.rewardTierDescriptions.toDataSource())
    // Unlike the plain texts above, the join label needs the view's Context to be evaluated.
    join.text = rendering.data.joinButtonText.evaluate(view.context)
    join.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onJoin()
      }
    })
    // The receipt-sent state renders itself into the layout and label it is given.
    rendering.data.receiptSent.renderReceiptSent(receiptSentLayout, receiptSentTitle)
  }

  class Factory @Inject constructor(
    private val recyclerFactory: RecyclerFactory,
    private val merchantImagePicasso: MerchantImagePicasso
  ) {
    /**
     * Each inflated view gets its own runner, which reuses the dependencies injected into this
     * factory.
     */
    fun create(view: View) =
      LoyaltyZeroPointEnrollmentLayoutRunner(view, recyclerFactory, merchantImagePicasso)
  }

  /**
   * Binding delegates to bindLayout, which links the screen class to the layout resource and calls
   * factory.create on each inflated view.
   */
  class Binding(factory: Factory) : AbstractWorkflowViewFactory.LayoutBinding<LoyaltyZeroPointEnrollmentScreen> by AbstractWorkflowViewFactory.bindLayout(
      LoyaltyZeroPointEnrollmentScreen::class,
      R.layout.loyalty_zero_point_enrollment,
      { factory.create(it) }
    )
}
