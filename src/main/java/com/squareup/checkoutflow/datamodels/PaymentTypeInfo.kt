/*
 * Models the amounts shown for a payment as parcelable sealed types, so each optional value
 * (change, tip, remaining balance, auto gratuity, remaining amount) is an explicit Has or No case
 * rather than a nullable field. Cash payments carry change, while other payments carry balance
 * text, tip and gratuity.
 */
package com.squareup.checkoutflow.datamodels

import android.os.Parcelable
import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel
import kotlinx.android.parcel.Parcelize

/**
 * Every subtype exposes the remaining and tendered amounts, so callers can read them without
 * matching on the payment kind.
 */
sealed class PaymentTypeInfo : Parcelable {

  abstract val remainingAmount: RemainingAmount
  abstract val tenderedAmount: Money

  @Parcelize
  data class CashPaymentInfo(
    override val remainingAmount: RemainingAmount,
    override val tenderedAmount: Money,
    val change: Change
  ) : PaymentTypeInfo() {

    sealed class Change : Parcelable {
      @Parcelize
      data class HasChange(val change: Money) : Change()

      @Parcelize
      object NoChange : Change()
    }
  }

  @Parcelize
  data class PaymentInfo(
    override val remainingAmount: RemainingAmount,
    override val tenderedAmount: Money,
    val remainingBalance: RemainingBalance,
    val tipSelection: TipSelection,
    val autoGratuity: AutoGratuity
  ) : PaymentTypeInfo() {

    sealed class RemainingBalance : Parcelable {
      @Parcelize
      data class HasRemainingBalance(val remainingBalanceText: TextModel<CharSequence>) :
        RemainingBalance()

      @Parcelize
      object NoRemainingBalance : RemainingBalance()
    }

    sealed class TipSelection : Parcelable {
      @Parcelize
      data class HasTip(val tip: Money) : TipSelection()

      @Parcelize
      object NoTip : TipSelection()

      companion object {
        /**
         * A null tip, or one whose amount is zero or negative, becomes NoTip; for example, an
         * amount of 500 yields HasTip and 0 yields NoTip.
         */
        fun create(tipAmount: Money?): TipSelection = if (tipAmount == null || tipAmount.amount <= 0L) {
          NoTip
        } else {
          HasTip(tipAmount)
        }
      }
    }

    sealed class AutoGratuity : Parcelable {
      @Parcelize
      data class HasAutoGratuity(val amount: Money) : AutoGratuity()

      @Parcelize
      object NoAutoGratuity : AutoGratuity()
    }
  }

  /**
   * Shared by both payment kinds as the type of remainingAmount.
   */
  sealed class RemainingAmount : Parcelable {

    @Parcelize
    data class HasRemainingAmount(val remainingAmount: Money) : RemainingAmount()

    @Parcelize
    object NoRemainingAmount : RemainingAmount()
  }
}
