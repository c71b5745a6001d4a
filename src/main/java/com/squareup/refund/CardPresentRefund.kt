package com.squareup.refund

import com.squareup.protos.common.Money

import io.reactivex.Single

/**
 * A card-present refund whose reader outcome arrives asynchronously as a Single.
 */
interface CardPresentRefund {
  /**
   * Returns a Single that emits the [ReaderResult] of a contactless refund.
   *
   * @param refundMoney The [Money] to refund the customer.
   */
  fun requestContactlessRefund(refundMoney: Money): Single<ReaderResult>
}
