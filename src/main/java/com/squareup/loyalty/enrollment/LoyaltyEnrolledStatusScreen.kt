/*
 * Models the loyalty screen shown after enrollment as one value: parcelable display data plus
 * three callbacks, for new sale, sending status and dismissing the sent dialog. Two sealed states
 * inside the data choose the Cash App banner and the send-status control.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcelable
import com.squareup.merchantimages.WorkflowMerchantImage
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.legacy.V2Screen

data class LoyaltyEnrolledStatusScreen(
  override val data: LoyaltyEnrolledStatusScreenData,
  val workflowMerchantImage: WorkflowMerchantImage?,
  val onNewSale: () -> Unit,
  val onSendMyStatus: () -> Unit,
  val onSendMyStatusDialogDismissed: () -> Unit
) : V2Screen, LoyaltyEnrollmentScreen {
  /**
   * Only this data is parcelized; the callbacks on the enclosing screen are not.
   */
  @Parcelize
  data class LoyaltyEnrolledStatusScreenData(
    val backgroundTheme: LoyaltyEnrollmentProps.BackgroundTheme,
    val rewardProgressViewData: RewardProgressView.ViewData,
    val merchantName: String,
    val merchantProfileImageUrl: String?,
    val pointsTotal: String?,
    val pointsEarned: String,
    val pointsEarnedShorter: String,
    val availableRewardTiers: List<AvailableRewardTiers>,
    val cashAppBannerState: CashAppBanner,
    val sendMyStatusState: SendMyStatusState,
    val receiptSent: String?,
    val newSaleText: String
  ) : LoyaltyEnrollmentScreen.LoyaltyEnrollmentScreenData

  /**
   * List rows are either a Title entry or RewardTier entries that carry cost and name text.
   */
  sealed class AvailableRewardTiers : Parcelable {
    @Parcelize
    data class RewardTier(
      val cost: String,
      val name: String
    ) : AvailableRewardTiers()

    @Parcelize
    object Title : AvailableRewardTiers()
  }

  /**
   * Only Enabled carries data, the phone token; the other three states carry none.
   */
  sealed class SendMyStatusState : Parcelable {
    @Parcelize
    data class Enabled(val phoneToken: String) : SendMyStatusState()

    @Parcelize
    object Hidden : SendMyStatusState()

    @Parcelize
    object ShowingSentDialog : SendMyStatusState()

    @Parcelize
    object Sent : SendMyStatusState()
  }

  /**
   * Showing carries the banner text; Hidden carries none.
   */
  sealed class CashAppBanner : Parcelable {
    @Parcelize
    object Hidden : CashAppBanner()

    @Parcelize
    data class Showing(val text: String) : CashAppBanner()
  }
}
