package com.squareup.transactionhistory.mappings

import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.CreditCardTenderHistory
import com.squareup.billhistory.model.TenderHistory
import com.squareup.money.MoneyMath
import com.squareup.protos.common.Money
import com.squareup.transactionhistory.TenderInfo
import com.squareup.transactionhistory.TransactionType

/**
 * Extensions to map data from the `billhistory.model` package to
 * classes in the `transactionhistory` package.
 */

fun BillHistory.transactionType() = when {
    // Exchange is checked before refund, so a bill that is both is reported as EXCHANGE.
    isExchange() -> TransactionType.EXCHANGE
    isRefund -> TransactionType.REFUND
    else -> TransactionType.SALE
}

/**
 * @return The total amount of the transaction. In the case of refunds, and of exchanges with a
 * non-zero refund, this is the refunded amount as a negative value.
 */
fun BillHistory.summaryAmount(): Money {
  return when {
    // An exchange with a refund of 5.00 shows -5.00. With a zero refund it shows its total
    // instead.
    isExchange() -> if (!MoneyMath.isZero(refundAmount)) {
      refundAmount.ensureNegative()
    } else {
      total
    }
    isRefund -> refundAmount.ensureNegative()
    else -> total
  }
}

/**
 * Returns a negative [Money] amount based on this one.
 */
private fun Money.ensureNegative(): Money {
  // Zero and negative amounts are returned unchanged, so calling this twice never flips the sign
  // back.
  return if (MoneyMath.greaterThanZero(this)) {
    val negative = MoneyMath.negate(this)
    negative
  } else {
    this
  }
}

fun BillHistory.hasRefund(): Boolean {
  val billId = id
  // True only when a related bill carries this bill's own id and that bill is a refund.
  val refundBillId = allRelatedBills.find { it.billId == billId.id }
  return refundBillId?.isRefund == true
}

fun BillHistory.extractTenderInfo(): List<TenderInfo> {
    return this.tenders.toTenderInfo()
}

/**
 * Only credit card tenders carry brand, FeliCa brand and entry method. Other tenders get only a
 * type. Output size and order match the input.
 */
fun List<TenderHistory>.toTenderInfo(): List<TenderInfo> {
    val tenderInfoList = ArrayList<TenderInfo>()
    this.forEach { tenderHistory: TenderHistory ->
        val tenderInfo = if (tenderHistory is CreditCardTenderHistory) {
            TenderInfo(
                    type = tenderHistory.type.toTenderType(),
                    cardBrand = tenderHistory.brand.toCardBrand(),
                    felicaBrand = tenderHistory.felicaBrand.toFelicaBrand(),
                    cardEntryMethod = tenderHistory.entryMethod.toCardEntryMethod()
            )
        } else {
            TenderInfo(type = tenderHistory.type.toTenderType())
        }
        tenderInfoList.add(tenderInfo)
    }

    return tenderInfoList
}
