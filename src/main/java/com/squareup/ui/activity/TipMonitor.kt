/*
 * Turns tip-change callbacks from the tender status cache into a stream of transaction id sets. It
 * listens to the cache only while its Mortar scope is active. Each non-empty batch of changed
 * tenders becomes the distinct ids of those with a bill id, pushed through a relay that callers
 * read via onTipsSettled().
 */
package com.squareup.ui.activity

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.activity.TransactionHistories
import com.squareup.billhistory.model.TenderHistory
import com.squareup.dagger.SingleIn
import com.squareup.papersignature.TenderStatusCache
import com.squareup.transactionhistory.TransactionIds
import io.reactivex.Observable
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(ActivityAppletScope::class)
class TipMonitor @Inject constructor(
  private val tenderStatusCache: TenderStatusCache
) : TenderStatusCache.OnTenderTipsChangedListener, Scoped {

  private val onTipsSettled: PublishRelay<TipTransactionIds> = PublishRelay.create()

  override fun onEnterScope(scope: MortarScope) {
    tenderStatusCache.addOnTenderTipsChangedListener(this)
  }

  override fun onExitScope() {
    tenderStatusCache.removeOnTenderTipsChangedListener(this)
  }

  override fun onTenderTipsChanged(updatedTenders: Collection<TenderHistory>) {
    // An empty batch emits nothing, but a batch whose tenders all lack a bill id still emits an
    // empty set.
    if (updatedTenders.isEmpty()) {
      return
    }

    onTipsSettled.accept(updatedTenders.toTipTransactionIds())
  }

  fun onTipsSettled(): Observable<TipTransactionIds> = onTipsSettled

  private fun Collection<TenderHistory>.toTipTransactionIds(): TipTransactionIds {
    val ids = filter { it.billId != null }
        .map { TransactionHistories.toTransactionIds(it.billId) }
        .toSet()
    return TipTransactionIds(ids)
  }

  data class TipTransactionIds(val ids: Set<TransactionIds>)
}
