package com.squareup.checkoutflow.datamodels.payment

import com.squareup.PaymentType
import com.squareup.protos.client.IdPair
import com.squareup.protos.client.bills.CancelBillRequest
import com.squareup.protos.client.bills.Tender
import com.squareup.protos.common.Money

/**
 * Provides access to a dangling auth.
 */
interface DanglingAuth {
  /** True if we know we're holding an open auth, false if we believe it's safe to assume there's no auth */
  fun hasDanglingAuth(): Boolean

  /**
   * Provides the bill id of a dangling auth, or null if there is none.
   */
  fun getDanglingAuthBillId(): IdPair?

  /** Records the last auth so that it can be voided later.
  [amountToReportOnAutoVoid] is the amount that should be shown to the user if the auth
  is voided, if that amount is known. */
  fun writeLastAuth(
    amountToReportOnAutoVoid: Long,
    billId: IdPair?,
    paymentType: PaymentType?,
    tenders: List<CancelableTender>?,
    isPartialPayment: Boolean,
  )

  /**
   * Forgets the auth recorded by writeLastAuth without voiding it, so hasDanglingAuth can
   * afterwards report that no auth is held. Implementations may also call it from voidLastAuth
   * once the auth is handled.
   */
  fun clearLastAuth()

  /** Void a dangling auth, if there is one. Returns the amount voided we believe would be displayed to the user */
  fun voidLastAuth(
    reason: CancelBillRequest.CancelBillType,
    logReason: String
  ): Money?

  /** Notifies us that we're showing the "authorization failed" screen. */
  fun onFailedAuth(billId: IdPair)

  /** Used to void an auth. */
  data class CancelableTender(
    val idPair: IdPair,
    val type: Tender.Type?,
  )
}
