/*
 * Maps a stream of transaction IDs to a stream of optional Cash App buyer permissions.
 */
package com.squareup.externalpayments.paywithsquarecash.state

import com.squareup.protos.clientnotifier.service.CashAppBuyerPermission
import com.squareup.util.Optional
import io.reactivex.Observable

interface PayWithCashAppBuyerLinkHelper {
  fun getBuyerLinksForTransactionId(transactionId: Observable<String>): Observable<Optional<CashAppBuyerPermission>>
}
