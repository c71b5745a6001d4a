/*
 * Holds what the zero-point loyalty enrollment screen shows, plus the two actions it can trigger.
 * The parcelable data object carries the theme, text and reward tiers. The outer screen pairs that
 * data with a merchant image and the join and new-sale lambdas, which sit outside the parcelled
 * data.
 */
package com.squareup.loyalty.enrollment

import com.squareup.merchantimages.WorkflowMerchantImage
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.legacy.V2Screen

data class LoyaltyZeroPointEnrollmentScreen(
  override val data: LoyaltyZeroPointEnrollmentScreenData,
  val workflowMerchantImage: WorkflowMerchantImage?,
  val onNewSale: () -> Unit,
  val onJoin: () -> Unit
) : V2Screen, LoyaltyEnrollmentScreen {

  /**
   * receiptSent is the only nullable text field here; every other string is always present.
   */
  @Parcelize
  data class LoyaltyZeroPointEnrollmentScreenData(
    val backgroundTheme: LoyaltyEnrollmentProps.BackgroundTheme,
    val title: String,
    val subtitle: String,
    val loyaltyProgramRequirements: String,
    val rewardTierDescriptions: List<RewardTierDescription>,
    val joinButtonText: TextModel<CharSequence>,
    val receiptSent: String?,
    val newSaleText: String
  ) : LoyaltyEnrollmentScreen.LoyaltyEnrollmentScreenData

  /**
   * cost is held as a String rather than a number, so it is formatted before this object is built
   * and no point arithmetic happens here.
   */
  @Parcelize
  data class RewardTierDescription(val cost: String, val name: String) : android.os.Parcelable
}
