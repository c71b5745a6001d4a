/*
 * Holds the selected transaction summary and, once known, its full transaction, and mirrors both
 * into BehaviorRelays that replay the latest value to observers on the main scheduler. Every
 * method except the two observable accessors calls mainThread.confine() before touching state.
 * Setting a summary keeps the held transaction only if converting it gives an equal summary, while
 * setting or updating a transaction derives a fresh summary from it. The tender-id methods rewrite
 * both the summary and the bill id, publishing each changed value separately.
 */
package com.squareup.activity

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.billhistory.model.BillHistory
import com.squareup.dagger.SingleIn
import com.squareup.quantity.PerUnitFormatter
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.transactionhistory.TransactionIds
import com.squareup.transactionhistory.atLeastOneIdIsEqual
import com.squareup.transactionhistory.historical.HistoricalTransaction
import com.squareup.transactionhistory.historical.HistoricalTransactionSummary
import com.squareup.transactionhistory.historical.sameIdentities
import com.squareup.transactionhistory.historical.transactionIds
import com.squareup.ui.activity.ActivityAppletScope
import com.squareup.util.Optional
import com.squareup.util.Res
import io.reactivex.Observable
import io.reactivex.Scheduler
import javax.inject.Inject

/**
 * Holds the [HistoricalTransactionSummary] that is selected, and the full
 * [HistoricalTransaction] for it once one has been set.
 */
@SingleIn(ActivityAppletScope::class)
class SelectedTransaction @Inject constructor(
  @Main private val mainScheduler: Scheduler,
  @Main private val mainThread: ThreadEnforcer,
  private val res: Res,
  private val perUnitFormatter: PerUnitFormatter,
  private val expiryCalculator: ExpiryCalculator
) {
  /**
   * Source of truth for the synchronous getters; each change is also pushed to the matching relay
   * below.
   */
  private var _backingSummary: HistoricalTransactionSummary? = null
  private var _backingTransaction: HistoricalTransaction? = null
  /**
   * Starts with an empty Optional, so a new subscriber gets "nothing selected" at once instead of
   * waiting.
   */
  private val summary: BehaviorRelay<Optional<HistoricalTransactionSummary>> =
    BehaviorRelay.createDefault(NO_BACKING_SUMMARY)
  private val transaction: BehaviorRelay<Optional<HistoricalTransaction>> =
    BehaviorRelay.createDefault(NO_BACKING_TRANSACTION)

  fun summary(): Observable<Optional<HistoricalTransactionSummary>> =
    summary.observeOn(mainScheduler)

  fun transaction(): Observable<Optional<HistoricalTransaction>> =
    transaction.observeOn(mainScheduler)

  fun isSet(): Boolean {
    mainThread.confine()
    return _backingSummary != null
  }

  fun set(summary: HistoricalTransactionSummary) {
    mainThread.confine()
    // Skips re-emitting when the summary is equal to the one already held.
    if (summary == _backingSummary) return
    this._backingSummary = summary
    val backingTransaction = _backingTransaction
    // Drop the backing transaction when it no longer matches the new summary.
    if (backingTransaction != null && summary != toHistoricalTransactionSummary(backingTransaction, res, perUnitFormatter, expiryCalculator)) {
      // For example, selecting a different bill's summary clears the old transaction, so
      // transaction() emits empty before summary() emits the new value.
      this._backingTransaction = null
      this.transaction.accept(NO_BACKING_TRANSACTION)
    }
    this.summary.accept(Optional.of(summary))
  }

  fun set(transaction: HistoricalTransaction) {
    mainThread.confine()
    // Acts only when both the transaction and its BillHistory are different references; with no
    // held transaction the second test is always true.
    if (transaction !== _backingTransaction && transaction.asBillHistory() !== _backingTransaction?.asBillHistory()) {
      _backingTransaction = transaction
      this.transaction.accept(Optional.of(transaction))
      // The summary is derived from the transaction and emitted only if it differs, so an equal
      // summary does not fire summary() again.
      val summary = toHistoricalTransactionSummary(transaction, res, perUnitFormatter, expiryCalculator)
      if (summary != _backingSummary) {
        _backingSummary = summary
        this.summary.accept(Optional.of(summary))
      }
    }
  }

  /**
   * Updates the backing summary or backing transaction if and only if the
   * transaction is the entity referenced by our summary.
   */
  fun update(updated: HistoricalTransaction): Boolean {
    mainThread.confine()
    // Ignores transactions whose client and server ids both differ from the selected summary's.
    if (!sameIdentityAs(updated)) return false

    var transactionReplaced = false

    if (updated !== _backingTransaction && updated.asBillHistory() !== _backingTransaction?.asBillHistory()) {
      // Replaces the transaction only if one was already held; with only a summary selected, just
      // the summary is refreshed.
      if (_backingTransaction != null) {
        _backingTransaction = updated
        this.transaction.accept(Optional.of(updated))
        transactionReplaced = true
      }
      val summary = toHistoricalTransactionSummary(updated, res, perUnitFormatter, expiryCalculator)

      if (summary != _backingSummary) {
        _backingSummary = summary
        this.summary.accept(Optional.of(summary))
        // True when the summary changed, even if no transaction was held.
        return true
      }
    }
    // True only if the transaction was swapped and the derived summary was equal.
    return transactionReplaced
  }

  val clientId: String?
    get() {
      mainThread.confine()
      return _backingSummary?.clientId
    }

  fun hasServerId(): Boolean {
    mainThread.confine()
    // An empty server id counts as absent; no selection gives false.
    return _backingSummary != null && _backingSummary!!.serverId != ""
  }

  val serverId: String?
    get() {
      mainThread.confine()
      return _backingSummary?.serverId
    }

  fun hasTenderId(): Boolean {
    mainThread.confine()
    return _backingSummary != null && _backingSummary!!.tenderId != ""
  }

  fun getTenderId(): String? {
    mainThread.confine()
    return _backingSummary?.tenderId
  }

  fun setTenderId(tenderId: String) {
    mainThread.confine()
    // A blank tender id throws IllegalStateException before any state changes.
    check(!tenderId.isBlank())

    var newSummary: HistoricalTransactionSummary? = null
    // The summary and the bill are checked separately, since the summary's tender id can differ
    // from the bill id's tender id.
    if (_backingSummary != null && tenderId != _backingSummary!!.tenderId) {
      newSummary = _backingSummary!!.copy(tenderId = tenderId)
      _backingSummary = newSummary
      summary.accept(Optional.of(newSummary))
    }

    if (_backingTransaction != null) {
      val oldBill = _backingTransaction!!.asBillHistory()
      if (tenderId != oldBill.id.tenderId) {
        // Only the id is changed; the rest of the bill is copied into a new HistoricalTransaction.
        val newBill = BillHistory.Builder(oldBill)
            .setId(oldBill.id.forTenderId(tenderId))
            .build()
        val newTransaction = HistoricalTransaction(newBill)
        _backingTransaction = newTransaction
        transaction.accept(Optional.of(newTransaction))
      }
    }
  }

  fun clearTenderId() {
    mainThread.confine()
    var newSummary: HistoricalTransactionSummary? = null
    // The summary marks "no tender" with an empty string, while the bill id uses null.
    if (_backingSummary != null && _backingSummary!!.tenderId != "") {
      newSummary = _backingSummary!!.copy(tenderId = "")
      _backingSummary = newSummary
      summary.accept(Optional.of(newSummary))
    }

    if (_backingTransaction != null) {
      val oldBill = _backingTransaction!!.asBillHistory()
      if (oldBill.id.tenderId != null) {
        val newBill = BillHistory.Builder(oldBill)
            .setId(oldBill.id.withoutTender())
            .build()
        val newTransaction = HistoricalTransaction(newBill)
        _backingTransaction = newTransaction
        transaction.accept(Optional.of(newTransaction))
      }
    }
  }

  fun getBackingSummary(): HistoricalTransactionSummary? {
    mainThread.confine()
    return _backingSummary
  }

  fun getBackingTransaction(): HistoricalTransaction? {
    mainThread.confine()
    return _backingTransaction
  }

  fun sameIdentityAs(other: HistoricalTransactionSummary?): Boolean {
    mainThread.confine()
    return _backingSummary.sameIdentities(other)
  }

  /**
   * False when other is null or no summary is selected; otherwise true if either the client or the
   * server id matches.
   */
  fun sameIdentityAs(other: HistoricalTransaction?): Boolean {
    mainThread.confine()
    if (other == null) return false
    return _backingSummary?.let {
      val otherIds = other.asBillHistory().id.id
      return it.transactionIds.atLeastOneIdIsEqual(
          TransactionIds.newTransactionIds(otherIds.client_id, otherIds.server_id)
      )
    } ?: false
  }

}
