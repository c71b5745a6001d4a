/*
 * Sorts a bill tender into one of two cases: it carries processing fee amounts, or it has none.
 * forTender reads the tender's read-only reporting amounts. It returns ProcessingFeeAmounts only
 * for a card tender whose fee money, fee plan discount basis points and card entry method are all
 * present. Every other case yields NoFeeAmounts. maybeFeeProcessingAmounts then wraps either
 * result as an Optional for callers.
 */
package com.squareup.billhistory.model

import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.client.bills.Tender
import com.squareup.protos.common.Money
import com.squareup.util.Optional
import kotlin.jvm.JvmStatic

sealed class ProcessingFeeInfo {
  object NoFeeAmounts : ProcessingFeeInfo()

  data class ProcessingFeeAmounts(
    val processingFeeAmount: Money,
    val feeInterchangeCents: Money,
    val feeDiscountBasisPoints: Int,
    val entryMethod: CardTender.Card.EntryMethod
  ) : ProcessingFeeInfo()

  /**
   * The when covers every subclass of the sealed class, so adding a subclass forces this method to
   * be updated.
   */
  fun maybeFeeProcessingAmounts(): Optional<ProcessingFeeAmounts> {
    return when (this) {
      NoFeeAmounts -> Optional.empty()
      is ProcessingFeeAmounts -> Optional.of(this)
    }
  }

  companion object {
    @JvmStatic fun forTender(tender: Tender): ProcessingFeeInfo {
      val readOnlyReportingAmounts: Tender.Amounts.ReportingAmounts? =
          tender.amounts.read_only_reporting_amounts
      var entryMethod: CardTender.Card.EntryMethod? = null

      // All four conditions must hold before the nested fee fields are read; if any piece is
      // missing, control falls through to NoFeeAmounts.
      if (readOnlyReportingAmounts?.processing_fee_money != null &&
          readOnlyReportingAmounts.processing_fee_amounts?.
              square_processing_fee_amount_details?.fee_plan != null &&
          readOnlyReportingAmounts.processing_fee_amounts
              ?.square_processing_fee_money != null && tender.type == Tender.Type.CARD) {
        entryMethod = tender.method?.card_tender?.card?.entry_method
        if (entryMethod != null &&
            readOnlyReportingAmounts.processing_fee_amounts.square_processing_fee_amount_details
                .fee_plan.discount_basis_points != null) {
          val processingFeeAmountMoney = readOnlyReportingAmounts.processing_fee_amounts
              .square_processing_fee_money
          val feePlan =
              readOnlyReportingAmounts.processing_fee_amounts.square_processing_fee_amount_details
                  .fee_plan
          val discountBasisPoints = feePlan.discount_basis_points.toInt()
          // Interchange cents become Money in the fee money's currency, so both amounts share one
          // currency code.
          val feeInterchangeCents = Money.Builder()
              .amount(feePlan.interchange_cents)
              .currency_code(processingFeeAmountMoney.currency_code)
              .build()
          entryMethod = tender.method.card_tender.card.entry_method

          return ProcessingFeeAmounts(processingFeeAmountMoney, feeInterchangeCents,
              discountBasisPoints, entryMethod)
        }
      }

      return NoFeeAmounts
    }
  }
}
