/*
 * Pairs each tender in a bill's firstBillTenders with its customer contact from the rolodex
 * service, and caches the result under the bill's transaction ids. On a cache hit, the stored list
 * comes back at once and the rolodex is never called. On a miss, each tender is looked up as its
 * own Single through flatMapSingle. Because the results can arrive in any order, they are sorted
 * newest timestamp first before being wrapped and cached.
 */
package com.squareup.ui.activity.billhistory

import com.squareup.activity.TransactionHistories
import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.TenderHistory
import com.squareup.crm.RolodexServiceHelper
import com.squareup.protos.client.rolodex.Contact
import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.util.Optional
import io.reactivex.Observable
import io.reactivex.Single

fun BillHistory.addTendersCustomerInfo(
  tenderWithCustomerInfoCache: TenderWithCustomerInfoCache,
  rolodex: RolodexServiceHelper
): Single<BillHistoryWithTendersContactInfo> {
  val transactionIds = TransactionHistories.getTransactionIds(this)
  val cachedTenderList = tenderWithCustomerInfoCache[transactionIds]
  return if (cachedTenderList != null) {
    Single.just(BillHistoryWithTendersContactInfo(this, cachedTenderList))
  } else {
    tendersAsObservable().flatMapSingle { tender ->
      tender.optionalContactFor(rolodex).map { optionalContact ->
        TenderWithCustomerInfo(tender, optionalContact.valueOrNull)
      }
    }
        .toSortedList { o1: TenderWithCustomerInfo, o2: TenderWithCustomerInfo ->
          // Newest tender first.
          compareValues(o2.tender.timestamp, o1.tender.timestamp)
        }
        .map { tenders ->
          BillHistoryWithTendersContactInfo(this, tenders).also {
            // The list is stored only after every lookup has completed. If the stream errors,
            // nothing is cached for these ids, so the next call looks them up again.
            tenderWithCustomerInfoCache[transactionIds] = tenders
          }
        }
  }
}

private fun BillHistory.tendersAsObservable(): Observable<TenderHistory> =
  Observable.fromIterable(firstBillTenders)

/**
 * A tender with no contact token gets an empty Optional without any rolodex call. A ShowFailure
 * response also becomes empty, so one failed lookup leaves that tender's contact null instead of
 * failing the whole bill.
 */
private fun TenderHistory.optionalContactFor(rolodex: RolodexServiceHelper): Single<Optional<Contact>> =
  contactToken?.let { token ->
    rolodex.getContact(token).map {
      when (it) {
        is HandleSuccess -> Optional.of(it.response.contact)
        is ShowFailure -> Optional.empty<Contact>()
      }
    }
  } ?: Single.just(Optional.empty())
