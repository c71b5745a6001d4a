/*
 * Builds the props that start loyalty enrollment after the buyer picks a receipt. An SMS digital
 * receipt supplies a prefilled phone, and the accrual reason separates a manually typed number
 * from a prefilled number that carries a token. The settings choose between the merchant hero
 * image and the dark theme.
 */
package com.squareup.ui.buyer.loyalty

import com.squareup.checkoutflow.receipt.ReceiptResult
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.Destination
import com.squareup.checkoutflow.receipt.ReceiptResult.ReceiptSelection.DigitalReceipt.DigitalDestination.SmsDestination
import com.squareup.loyalty.LoyaltySettings
import com.squareup.loyalty.enrollment.LoyaltyEnrollmentProps
import com.squareup.protos.client.IdPair
import com.squareup.protos.client.loyalty.LoyaltyStatus
import javax.inject.Inject

class LoyaltyEnrollmentInitialData @Inject constructor(private val loyaltySettings: LoyaltySettings) {

  fun loyaltyEnrollmentProps(
    receiptSelection: ReceiptResult.ReceiptSelection?,
    tenderIdPair: IdPair
  ): LoyaltyEnrollmentProps {
    val digitalReceipt = receiptSelection as? ReceiptResult.ReceiptSelection.DigitalReceipt

    // Only SMS destinations prefill. Any other destination, a non-digital receipt or a null
    // selection leaves prefilled null. ManualInput gets the receipt-preference reason and no
    // token, while PrefilledInput keeps its token and gets the unknown reason.
    val prefilled = (digitalReceipt?.digitalDestination as? SmsDestination)?.destination
        ?.let { destination ->
          when (destination) {
            is Destination.ManualInput -> {
              LoyaltyEnrollmentProps.PrefilledPhone(
                  destination.value,
                  phoneNumberToken = null,
                  reasonForPointsAccrual = LoyaltyStatus.ReasonForPointAccrual.ACCRUAL_REASON_RECEIPT_PREFERENCE
              )
            }
            is Destination.PrefilledInput -> {
              LoyaltyEnrollmentProps.PrefilledPhone(
                  destination.value,
                  phoneNumberToken = destination.token,
                  reasonForPointsAccrual = LoyaltyStatus.ReasonForPointAccrual.ACCRUAL_REASON_UNKNOWN
              )
            }
            else -> {
              null
            }
          }
        }

    // Unlike prefilled, this takes the value of any digital destination, not just SMS.
    val receiptCustomerPhoneNumber = digitalReceipt?.digitalDestination
        ?.destination
        ?.value
    val backgroundTheme =
      if (loyaltySettings.shouldShowMerchantBackgroundInCheckout()) {
        LoyaltyEnrollmentProps.BackgroundTheme.MerchantHeroImage
      } else {
        LoyaltyEnrollmentProps.BackgroundTheme.DarkTheme
      }
    // The arguments are positional, so their order must match the LoyaltyEnrollmentProps
    // constructor.
    return LoyaltyEnrollmentProps(
        tenderIdPair,
        backgroundTheme,
        prefilled,
        null,
        receiptCustomerPhoneNumber,
        true
    )
  }
}
