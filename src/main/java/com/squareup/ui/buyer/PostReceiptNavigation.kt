/*
 * Decides where checkout goes after the receipt step. The result carries loyalty enrollment props
 * built from the receipt selection and IdPair, or selects the legacy flow.
 */
package com.squareup.ui.buyer

import com.squareup.checkoutflow.receipt.ReceiptResult
import com.squareup.loyalty.LoyaltySettings
import com.squareup.protos.client.IdPair
import com.squareup.settings.server.Features
import com.squareup.ui.buyer.loyalty.LoyaltyEnrollmentInitialData
import javax.inject.Inject

class PostReceiptNavigation @Inject constructor(
  private val features: Features,
  private val loyaltyEnrollmentInitialData: LoyaltyEnrollmentInitialData,
  private val loyaltySettings: LoyaltySettings,
) {
  fun postReceiptNavigation(
    selection: ReceiptResult.ReceiptSelection?,
    pair: IdPair?,
    enrollInLoyalty: Boolean
  ): NavigationResult {
    // Enrollment needs all five conditions: the caller asks for it, the workflow feature is
    // enabled, loyalty screens are enabled, the program is active, and an IdPair exists. If any
    // one fails, the result is Legacy.
    return if (enrollInLoyalty &&
      features.isEnabled(Features.Feature.LOYALTY_ENROLLMENT_WORKFLOW) &&
      loyaltySettings.isLoyaltyScreensEnabled &&
      loyaltySettings.isLoyaltyProgramActive &&
      pair != null
    ) {
      NavigationResult.NewLoyaltyEnrollment(
        loyaltyEnrollmentInitialData.loyaltyEnrollmentProps(
          selection,
          pair
        )
      )
    } else {
      NavigationResult.Legacy
    }
  }
}
