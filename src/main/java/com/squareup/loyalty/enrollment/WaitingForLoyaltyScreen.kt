/*
 * Describes a loyalty enrollment screen shown while waiting, holding its display data, an optional
 * merchant image and a callback that starts a new sale.
 */
package com.squareup.loyalty.enrollment

import com.squareup.merchantimages.WorkflowMerchantImage
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.legacy.V2Screen

data class WaitingForLoyaltyScreen(
  override val data: WaitingForLoyaltyScreenData,
  val workflowMerchantImage: WorkflowMerchantImage?,
  val onNewSale: () -> Unit
) : V2Screen, LoyaltyEnrollmentScreen {

  /**
   * Only this nested data is parcelable; the image and callback are kept outside it.
   */
  @Parcelize data class WaitingForLoyaltyScreenData(
    val backgroundTheme: LoyaltyEnrollmentProps.BackgroundTheme,
    val receiptSent: String?,
    val newSaleText: String,
    val message: String
  ) : LoyaltyEnrollmentScreen.LoyaltyEnrollmentScreenData
}
