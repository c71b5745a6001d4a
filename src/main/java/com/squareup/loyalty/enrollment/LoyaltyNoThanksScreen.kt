/*
 * Holds what the loyalty no-thanks screen needs: a parcelable data part with the background theme
 * and texts, plus a merchant image and a new-sale callback that stay outside it.
 */
package com.squareup.loyalty.enrollment

import android.os.Parcelable
import com.squareup.merchantimages.WorkflowMerchantImage
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.legacy.V2Screen

data class LoyaltyNoThanksScreen(
  override val data: LoyaltyNoThanksScreenData,
  val workflowMerchantImage: WorkflowMerchantImage?,
  val onNewSale: () -> Unit
) : V2Screen, LoyaltyEnrollmentScreen {

  /**
   * Only this nested part is parcelable, so the optional receiptSent text survives parceling while
   * the image and callback do not.
   */
  @Parcelize data class LoyaltyNoThanksScreenData(
    val backgroundTheme: LoyaltyEnrollmentProps.BackgroundTheme,
    val receiptSent: String?,
    val newSaleText: String,
    val noThanksText: String
  ) : LoyaltyEnrollmentScreen.LoyaltyEnrollmentScreenData, Parcelable
}
