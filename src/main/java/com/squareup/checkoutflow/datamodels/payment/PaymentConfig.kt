package com.squareup.checkoutflow.datamodels.payment

import android.os.Parcelable
import com.squareup.checkoutflow.services.NetworkRequestModifier
import com.squareup.money.MoneyMath
import com.squareup.money.compareTo
import com.squareup.money.minus
import com.squareup.payment.SwedishRounding
import com.squareup.protos.client.IdPair
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

/**
 * Payment Configuration for the Checkout Flow
 *
 * @param billIdPair the ID of the referenced bill, if known.
 * @param amountToCollect The amount to collect total on this payment
 * @param amountPaidOnBill The amount that was already paid on the Bill
 * @param totalAmountOfBill The total amount of the Bill
 * @param networkRequestModifier an optional [NetworkRequestModifier]
 */
@Parcelize
data class PaymentConfig(
  val billIdPair: IdPair? = null,
  val amountToCollect: Money,
  val amountPaidOnBill: Money,
  val totalAmountOfBill: Money,
  val networkRequestModifier: NetworkRequestModifier?
) : Parcelable {

  /**
   * Example: total 10.00, already paid 3.00, collecting 5.00 leaves 2.00 remaining.
   */
  val amountRemainingOnBill: Money
    get() = totalAmountOfBill - amountToCollect - amountPaidOnBill

  /**
   * These checks run on every construction, so an inconsistent config throws
   * IllegalArgumentException instead of existing.
   */
  init {
    require(!MoneyMath.isNegative(amountToCollect)) { "Cannot collect a negative amount" }
    require(!MoneyMath.greaterThan(amountToCollect, totalAmountOfBill)) { "Cannot collect more than bill amount" }
    require(!MoneyMath.isNegative(amountRemainingOnBill)) { "Amount Remaining cannot be less than zero" }
    require(!MoneyMath.greaterThan(amountRemainingOnBill, totalAmountOfBill)) { "Amount Remaining cannot be greater than total amount of bill" }
    require(!MoneyMath.greaterThan(MoneyMath.sum(amountToCollect, amountRemainingOnBill), totalAmountOfBill)) { "Amount to collect and amount remaining on bill together" + " cannot be greater than the total amount of the bill" }
  }

  fun collectingTotalAmountOfBill(): Boolean {
    return amountToCollect == totalAmountOfBill
  }

  fun isLastPaymentOnBill(): Boolean {
    // Compares only the amount, not the currency.
    return amountRemainingOnBill.amount == 0L
  }

  /**
   * Check to see if amount collected by checkout completes a payment on a bill
   * @param amountCollected The Money amount collected on this checkout
   * @param swedishRoundingMaybeApplied If the rounding is applied to the amount collected
   */
  fun amountCollectedCompletesBill(
    amountCollected: Money,
    swedishRoundingMaybeApplied: Boolean
  ): Boolean {
    // A payment that leaves nothing remaining always completes the bill. Otherwise, the amount
    // collected must cover everything still unpaid before this payment. Example: total 10.00, paid
    // 3.00 needs at least 7.00, or the rounded figure when rounding may apply.
    return isLastPaymentOnBill() || amountCollected >= roundedAmountDue(
      totalAmountOfBill - amountPaidOnBill,
      swedishRoundingMaybeApplied
    )
  }

  private fun roundedAmountDue(
    amountDue: Money,
    swedishRoundingMayBeApplied: Boolean
  ): Money {
    var amountDue = amountDue
    if (swedishRoundingMayBeApplied) {
      amountDue = SwedishRounding.apply(amountDue)
    }
    return amountDue
  }
}
