/*
 * Overlays tip amounts from a tender status cache onto bill histories and provides small tender
 * and money helpers used by the updater. BillHistory.withCachedTips does the work. The
 * HistoricalTransaction form and the list form wrap it. applyTipFrom copies a tip onto a single
 * tender.
 */
package com.squareup.activity

import com.squareup.billhistory.Bills
import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.TenderHistory
import com.squareup.money.MoneyMath
import com.squareup.papersignature.TenderStatusCache
import com.squareup.protos.client.bills.Tender
import com.squareup.protos.common.Money
import com.squareup.transactionhistory.historical.HistoricalTransaction

/**
 * Always wraps the result in a new HistoricalTransaction, even when no tip changed.
 */
internal fun HistoricalTransaction.withCachedTips(tenderStatusCache: TenderStatusCache) =
  HistoricalTransaction((billHistory as BillHistory).withCachedTips(tenderStatusCache))

/**
 * Applies [withCachedTips] to every transaction in the list.
 */
internal fun List<HistoricalTransaction>.transactionsWithCachedTips(tenderStatusCache: TenderStatusCache) =
  map { it.withCachedTips(tenderStatusCache) }

/**
 * Updates the [BillHistory.getTenders] for the [BillHistory] with any values present in the
 * [tenderStatusCache].
 */
internal fun BillHistory.withCachedTips(tenderStatusCache: TenderStatusCache): BillHistory {
  val updatedTenders = mutableListOf<TenderHistory>()
  // tenders.first() throws on a bill with no tenders. The first tender's currency sets the
  // currency of the total.
  var updatedTotal = Money(
      0,
      tenders.first().amount.currency_code
  )
  var updatedTip: Money? = null
  var tipsHaveUpdated = false;

  for (tender in tenders) {
    // Only tenders that the cache knows about and that are unsettled card tenders are replaced;
    // all others are kept as they are.
    val updatedTender = if (tenderStatusCache.contains(tender.id) && tender.isUnsettledCardTender) {
      tipsHaveUpdated = true
      tender.withSettledTip(
          tenderStatusCache.getTipAmount(tender.id),
          null
      )
    } else {
      tender
    }

    // The total sums every tender, changed or not. For example, tenders of 10 and 5 give a total
    // of 15.
    updatedTotal = requireNotNull(MoneyMath.sumNullSafe(updatedTender.amount, updatedTotal))
    // Stays null when no tender carries a tip.
    updatedTip = MoneyMath.sumNullSafe(updatedTender.tip(), updatedTip)
    updatedTenders.add(updatedTender)
  }

  // No tips have been updated, so the bill stays as it is
  if (!tipsHaveUpdated) {
    // The same instance is returned, so the stored total, tip and payment state are left
    // unchanged.
    return this
  }

  // The total, tip, tenders and payment state are all rebuilt from the updated tenders.
  return BillHistory.Builder(this)
      .total(updatedTotal)
      .tip(updatedTip)
      .setTenders(updatedTenders)
      .setPaymentState(Bills.calculatePaymentState(updatedTenders))
      .build()
}

internal fun Tender.State.isAwaitingTip() = when (this) {
  // Only these two awaiting states count.
  Tender.State.AWAITING_MERCHANT_TIP, Tender.State.AWAITING_CUSTOMER_TIP -> true
  else -> false
}

internal fun Collection<TenderHistory>.hasExpiringTip(expiryCalculator: ExpiryCalculator): Boolean {
  // Stops at the first tender whose tip is expiring soon; an empty collection returns false.
  for (tender in this) {
    if (expiryCalculator.isTipExpiringSoon(tender)) {
      return true
    }
  }
  return false
}

/**
 * Returns a copy of this tender with its tip set from the provided updated tender.
 */
internal fun TenderHistory.applyTipFrom(withUpdatedTip: TenderHistory): TenderHistory {
  // Only the state, tip and amount are taken from the other tender; every other field of this
  // tender is kept.
  return buildUpon()
      .tenderState(withUpdatedTip.tenderState)
      .tip(withUpdatedTip.tip())
      .amount(withUpdatedTip.amount)
      .build()
}

internal infix fun Money.withTip(tip: Money?): Money {
  // Throws IllegalArgumentException if sumNullSafe returns null.
  return requireNotNull(MoneyMath.sumNullSafe(this, tip))
}
