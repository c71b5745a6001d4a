/*
 * Records whether an auth may still be open as a single persisted boolean within the logged-in
 * scope; writeLastAuth sets it, clearLastAuth and voidLastAuth reset it, and hasDanglingAuth reads
 * it.
 */
package com.squareup.checkoutflow.datamodels.payment

import com.squareup.PaymentType
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import com.squareup.persistent.AtomicSyncedValue
import com.squareup.protos.client.IdPair
import com.squareup.protos.client.bills.CancelBillRequest
import com.squareup.protos.common.Money
import javax.inject.Inject

@SingleIn(LoggedInScope::class)
class MiryoDanglingAuth @Inject constructor(
  private val inMiryo: AtomicSyncedValue<Boolean>
) : DanglingAuth {
  override fun hasDanglingAuth(): Boolean {
    // An unset flag counts as no dangling auth.
    return inMiryo.get() ?: false
  }

  // Only the fact that an auth is outstanding is recorded.
  override fun writeLastAuth(
    amountToReportOnAutoVoid: Long,
    billId: IdPair?,
    paymentType: PaymentType?,
    tenderIds: List<DanglingAuth.CancelableTender>?,
    isPartialPayment: Boolean
  ) {
    inMiryo.set(true)
  }

  override fun clearLastAuth() {
    inMiryo.set(false)
  }

  override fun voidLastAuth(
    reason: CancelBillRequest.CancelBillType,
    logReason: String
  ): Money? {
    clearLastAuth()
    // No amount is stored, so there is nothing to report to the user.
    return null
  }

  /**
   * Null because no bill id is kept.
   */
  override fun getDanglingAuthBillId(): IdPair? = null

  override fun onFailedAuth(billId: IdPair) {
    // Miryo doesn't need any extra help holding onto this dangling auth.
  }
}
