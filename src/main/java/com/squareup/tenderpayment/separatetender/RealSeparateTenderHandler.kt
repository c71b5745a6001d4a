/*
 * Applies the outcome of the separate-tender flow to the transaction. For a custom, even or
 * cancelled split, pushToTransaction first drops each cancelled captured tender from the bill
 * payment. For a custom or even split, it then calls createSplitTender to put a smart card tender
 * for the split amount into edit, and records the expected total number of splits.
 * createSplitTender starts a split-tender bill payment if none exists, so the later read of the
 * remaining amount due comes from that bill payment.
 */
package com.squareup.tenderpayment.separatetender

import com.squareup.checkoutflow.separatetender.SeparateTenderCompletedTenderData
import com.squareup.checkoutflow.separatetender.SeparateTenderResult
import com.squareup.money.MoneyBuilder
import com.squareup.money.MoneyMath
import com.squareup.payment.TenderInEdit
import com.squareup.payment.Transaction
import com.squareup.payment.tender.BaseTender
import com.squareup.payment.tender.TenderFactory
import com.squareup.protos.common.Money
import com.squareup.util.exhaustive
import com.squareup.x2.MaybeX2SellerScreenRunner
import javax.inject.Inject

class RealSeparateTenderHandler @Inject constructor(
  private val transaction: Transaction,
  private val tenderFactory: TenderFactory,
  private val tenderInEdit: TenderInEdit,
  private val x2SellerScreenRunner: MaybeX2SellerScreenRunner
) : SeparateTenderHandler {

  override fun pushToTransaction(result: SeparateTenderResult) {
    when (result) {
      is SeparateTenderResult.CustomSplitEntered -> {
        removeTenders(result.cancelledTenders)
        createSplitTender(result.amount)
        val completedTendersCount = if (transaction.hasBillPayment()) transaction.requireBillPayment().getCapturedTenders().size else 0
        val remainingBillAmount = if (transaction.hasSplitTenderBillPayment()) transaction.requireBillPayment().remainingAmountDue else getBillAmount()

        val numSplitsTotal = when {
          // Counts the captured tenders plus this one, plus one more if money would remain. With 1
          // captured tender and 500 remaining, an amount of 500 gives 2 and an amount of 200 gives
          // 3.
          MoneyMath.isZero(MoneyMath.subtract(remainingBillAmount, result.amount)) -> (completedTendersCount + 1).toLong()
          else -> (completedTendersCount + 2).toLong()
        }
        transaction.numSplitsTotal = numSplitsTotal
      }
      is SeparateTenderResult.EvenSplitSelected -> {
        removeTenders(result.cancelledTenders)
        splitEven(result.numberOfSplits)
      }
      is SeparateTenderResult.CancelSplitTender -> {
        removeTenders(result.cancelledTenders)
      }
      is SeparateTenderResult.ConfirmCanceledSingleSplitTender -> {
        // Only the seller screen runner is told here; the transaction itself is left unchanged.
        x2SellerScreenRunner.removeCompletedTender(result.cancelledTender.amount)
      }
    }.exhaustive
  }

  override fun createSplitTender(splitTenderAmount: Money) {
    if (!transaction.hasSplitTenderBillPayment()) {
      transaction.startSplitTenderBillPayment()
    }

    // A tender in edit that isn't a smart card tender is cleared so a smart card
    // split tender can take its place.
    if (tenderInEdit.isEditingTender && tenderInEdit.isSmartCardTender.not()) {
      tenderInEdit.clearBaseTender()
    }

    // An existing smart card tender is kept, and only its amount is updated below.
    if (!tenderInEdit.isEditingTender) {
      tenderInEdit.editTender(tenderFactory.createSmartCard())
    }

    tenderInEdit.requireSmartCardTender()
        .setAmount(splitTenderAmount)
  }

  private fun splitEven(numSplits: Long) {
    val amountToSplit = if (transaction.hasSplitTenderBillPayment()) {
      transaction.requireBillPayment().remainingAmountDue
    } else {
      transaction.amountDue
    }

    // Integer division drops the remainder: 1000 split 3 ways gives 333 for this tender.
    val splitAmount = amountToSplit.amount / numSplits
    createSplitTender(MoneyBuilder.of(splitAmount, amountToSplit.currency_code))

    // The total is the captured tenders plus the requested splits, so 1 captured tender and 3
    // splits gives 4.
    transaction.numSplitsTotal = getCompletedTenders().size + numSplits
  }

  private fun removeTenders(canceledTenders: List<SeparateTenderCompletedTenderData>) {
    canceledTenders.forEach { canceledTender ->
      val billPayment = transaction.requireBillPayment()
      billPayment.dropCapturedTender(
          billPayment.getCapturedTenders()
            .single { it.clientId == canceledTender.clientId }
      )
    }
  }

  private fun getCompletedTenders(): List<BaseTender> {
    return when {
      transaction.hasBillPayment() -> {
        transaction.requireBillPayment().getCapturedTenders()
      }
      else -> emptyList()
    }
  }

  private fun getBillAmount(): Money {
    return transaction.getAmountDue()
  }
}
