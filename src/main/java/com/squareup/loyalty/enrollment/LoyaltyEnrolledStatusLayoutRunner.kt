/*
 * Displays a LoyaltyEnrolledStatusScreen on an inflated layout. The constructor looks up every
 * child view once, and showRendering pushes each new rendering's data and callbacks into those
 * views. The available reward tiers are listed by a Recycler that adopts the existing RecyclerView
 * and uses two row kinds: a fixed title and one row per tier. Factory holds the injected
 * dependencies so a runner can be built from just a view. Binding ties the screen class to its
 * layout and creates runners through that factory.
 */
package com.squareup.loyalty.enrollment

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.debounce.DebouncedOnClickListener
import com.squareup.loyalty.enrollment.LoyaltyEnrolledStatusScreen.SendMyStatusState
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps.BackgroundTheme.DarkTheme
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps.BackgroundTheme.MerchantHeroImage
import com.squareup.loyalty.ui.FlyingStarsBackgroundView
import com.squareup.merchantimages.MerchantImagePicasso
import com.squareup.noho.NohoLabel
import com.squareup.noho.NohoRow
import com.squareup.recycler.RecyclerFactory
import com.squareup.sdk.reader.api.R
import com.squareup.util.exhaustive
import com.squareup.util.setVisibleOrGone
import javax.inject.Inject
import shadow.com.squareup.cycler.Recycler
import shadow.com.squareup.cycler.toDataSource
import shadow.com.squareup.picasso.Picasso
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner
import shadow.com.squareup.workflow.ui.setBackHandler

class LoyaltyEnrolledStatusLayoutRunner(
  private val view: View,
  private val recyclerFactory: RecyclerFactory,
  private val picasso: Picasso,
  private val merchantImagePicasso: MerchantImagePicasso
) : LayoutRunner<LoyaltyEnrolledStatusScreen> {
  private val newSale: TextView = view.findViewById(R.id.loyalty_new_sale)
  private val merchantName: TextView = view.findViewById(R.id.loyalty_enrolled_status_merchant_name)
  private val rewardProgressView: RewardProgressView =
    view.findViewById(R.id.loyalty_reward_progress_view)
  private val pointsTotal: TextView = view.findViewById(R.id.loyalty_enrolled_status_points_total)
  private val pointsEarned: TextView = view.findViewById(R.id.loyalty_enrolled_status_points_earned)
  private val stars: FlyingStarsBackgroundView = view.findViewById(R.id.loyalty_stars_background)
  private val rewardsPane: View = view.findViewById(R.id.loyalty_enrolled_status_rewards_pane)
  private val sendStatusButton: NohoLabel = view.findViewById(R.id.loyalty_enrolled_send_status_sms)
  private val sentStatus: NohoLabel = view.findViewById(R.id.loyalty_enrolled_sent_status_sms)
  /**
   * This flag is read once from resources. The banner views below are lazy and are only touched
   * when it is true, so on devices without room their findViewById lookups never run.
   */
  private val hasRoomForCashAppBanner = view.resources.getBoolean(R.bool.device_has_room_for_cash_app_banner)
  private val cashAppBannerLayout: View by lazy { view.findViewById<View>(R.id.loyalty_enrolled_cash_banner) }
  private val cashAppBannerText: NohoLabel by lazy { view.findViewById<NohoLabel>(R.id.loyalty_enrolled_cash_banner_text) }
  private val rewardsRecyclerView: RecyclerView =
    view.findViewById(R.id.loyalty_enrolled_status_rewards_recycler)
  /**
   * The Recycler adopts the RecyclerView found above rather than creating one. It takes its main
   * and background dispatchers from recyclerFactory, and picks a row kind from the item subtype:
   * Title or RewardTier.
   */
  private val rewardsRecycler = Recycler.adopt<LoyaltyEnrolledStatusScreen.AvailableRewardTiers>(rewardsRecyclerView) {
    mainDispatcher = recyclerFactory.mainDispatcher
    backgroundDispatcher = recyclerFactory.backgroundDispatcher
    row<LoyaltyEnrolledStatusScreen.AvailableRewardTiers.Title, NohoLabel> {
      // The title row builds its label in code with static text, bold centered type and a small
      // bottom margin. That is why its bind ignores the item.
      create { context ->
        this.view = NohoLabel(context).apply {
          setText(resources.getText(R.string.loyalty_enrolled_rewards_title))
          gravity = Gravity.CENTER
          setTypeface(typeface, Typeface.BOLD)
          layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            setMargins(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.noho_spacing_small))
          }
        }
        bind { _, _ ->
          // No-op since this should be static.
        }
      }
    }
    row<LoyaltyEnrolledStatusScreen.AvailableRewardTiers.RewardTier, View> {
      create { context ->
        this.view = View.inflate(context, R.layout.available_reward_tier, null)
        // The NohoRow is looked up once per created view and captured, so each rebind only sets
        // the tier's cost as the label and its name as the description.
        val row = this.view.findViewById<NohoRow>(R.id.loyalty_available_reward_tier_row)
        bind { _, availableRewardTier ->
          row.label = availableRewardTier.cost
          row.description = availableRewardTier.name
        }
      }
    }
  }
  private val receiptSentLayout = view.findViewById<ViewGroup>(R.id.receipt_sent_layout)
  private val receiptSentTitle = view.findViewById<TextView>(R.id.checkout_receipt_sent_label)
  private val merchantLogo: ImageView = view.findViewById(R.id.loyalty_enrolled_status_merchant_logo)
  private val merchantImage: ImageView = view.findViewById(R.id.loyalty_enrollment_merchant_image)
  private val merchantImageOverlay: View =
    view.findViewById(R.id.loyalty_enrollment_merchant_image_overlay)

  override fun showRendering(
    rendering: LoyaltyEnrolledStatusScreen,
    containerHints: ContainerHints
  ) {
    // Starts the star animation for the dark theme, or loads the merchant hero image with its
    // overlay. The when is used as an expression through exhaustive, so the compiler requires a
    // branch for every theme.
    when (rendering.data.backgroundTheme) {
      is DarkTheme -> stars.ensureAnimationStarted()
      is MerchantHeroImage -> merchantImage.loadMerchantBackground(
          merchantImagePicasso, rendering.workflowMerchantImage, merchantImageOverlay)
    }.exhaustive

    // Back and the New Sale button both call onNewSale. Listeners are set again on every rendering
    // so that they call the callbacks of the latest rendering.
    view.setBackHandler { rendering.onNewSale() }
    newSale.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onNewSale()
      }
    })
    newSale.text = rendering.data.newSaleText
    sendStatusButton.setOnClickListener(object : DebouncedOnClickListener() {
      override fun doClick(view: View) {
        rendering.onSendMyStatus()
      }
    })
    // The button uses a type check (is Enabled) while the sent label uses an equality check (==
    // Sent). Any other state hides both.
    sendStatusButton.setVisibleOrGone(rendering.data.sendMyStatusState is SendMyStatusState.Enabled)

    sentStatus.setVisibleOrGone(rendering.data.sendMyStatusState == SendMyStatusState.Sent)

    // When the device has no room for the banner, its views are left untouched whatever the banner
    // state says.
    if (hasRoomForCashAppBanner) {
      val banner = rendering.data.cashAppBannerState
      val isShowing = banner is LoyaltyEnrolledStatusScreen.CashAppBanner.Showing
      cashAppBannerLayout.setVisibleOrGone(isShowing)
      if (isShowing) {
        // The cast relies on isShowing having just confirmed that the banner is Showing.
        cashAppBannerText.setText((banner as LoyaltyEnrolledStatusScreen.CashAppBanner.Showing).text)
      }
    }

    merchantName.text = rendering.data.merchantName
    // A null total hides the view and leaves its previous text in place.
    pointsTotal.setVisibleOrGone(rendering.data.pointsTotal != null)
    if (rendering.data.pointsTotal != null) pointsTotal.text = rendering.data.pointsTotal
    pointsEarned.text = rendering.data.pointsEarned
    // The points animation starts only once per runner. Later renderings with different progress
    // data do not restart it or update it here.
    if (!rewardProgressView.isAnimatingOrAnimated) {
      rewardProgressView.startPointsAnimation(rendering.data.rewardProgressViewData)
    }

    // The pane is hidden when the list is empty, but setData still runs so the recycler stays in
    // step with the data.
    rewardsPane.setVisibleOrGone(rendering.data.availableRewardTiers.isNotEmpty())

    rewardsRecycler.setData(rendering.data.availableRewardTiers.toDataSource())

    // The logo is shown and loaded with fit and centerCrop only when a URL is present. The let
    // block ends with into(), which returns Unit rather than null, so the elvis branch runs only
    // for a null URL. In that case the logo is hidden.
    rendering.data.merchantProfileImageUrl?.let {
      merchantLogo.setVisibleOrGone(true)

      picasso.load(it)
          .fit()
          .centerCrop()
          .into(merchantLogo)
    } ?: merchantLogo.setVisibleOrGone(false)

    // Passes the receipt-sent state together with the container and title views it should update.
    renderReceiptSent(
        rendering.data.receiptSent,
        receiptSentLayout,
        receiptSentTitle
    )
  }

  /**
   * The Factory holds the injected dependencies so that the layout binding can build a runner from
   * only the inflated view.
   */
  class Factory @Inject constructor(
    private val recyclerFactory: RecyclerFactory,
    private val picasso: Picasso,
    private val merchantImagePicasso: MerchantImagePicasso
  ) {
    fun create(view: View): LoyaltyEnrolledStatusLayoutRunner {
      return LoyaltyEnrolledStatusLayoutRunner(view, recyclerFactory, picasso, merchantImagePicasso)
    }
  }

  /**
   * Binding delegates to bindLayout, which maps LoyaltyEnrolledStatusScreen to the
   * loyalty_enrolled_status layout and creates a runner for the view through factory.create.
   */
  class Binding(
    factory: Factory
  ) : AbstractWorkflowViewFactory.LayoutBinding<LoyaltyEnrolledStatusScreen> by AbstractWorkflowViewFactory.bindLayout(
      screenKey = LoyaltyEnrolledStatusScreen::class,
      layoutId = R.layout.loyalty_enrolled_status,
      createRunner = factory::create
  )
}
