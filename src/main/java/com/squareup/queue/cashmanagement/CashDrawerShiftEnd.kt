/*
 * Queues a request that ends a cash drawer shift, carrying the shift's cash totals and events,
 * through the injected cash management service. A task is built from a shift, receives its service
 * through injectTask, and only then may call receivedResponse. The reply is mapped to a
 * SimpleResponse that is true only when the server accepted it.
 */
package com.squareup.queue.cashmanagement

import androidx.annotation.VisibleForTesting
import com.squareup.protos.client.cashdrawers.CashDrawerShift
import com.squareup.protos.client.cashdrawers.EndCashDrawerShiftRequest
import com.squareup.queue.QueueModule
import com.squareup.queue.QueueModuleRetrofit2Task
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.ReceivedResponse.Okay.Accepted
import com.squareup.server.SimpleResponse
import com.squareup.server.cashmanagement.CashManagementService
import io.reactivex.Single
import java.util.UUID
import javax.inject.Inject
import kotlin.jvm.JvmField
import kotlin.jvm.Transient
import shadow.mortar.MortarScope

/**
 * The constructor is private, so requests come only from a shift or from createForTest.
 */
class CashDrawerShiftEnd private constructor(
  @property:VisibleForTesting val request: EndCashDrawerShiftRequest
) : QueueModuleRetrofit2Task<SimpleResponse>() {
  /**
   * Copies the ending employee, time, cash totals and events from the shift. The shift's
   * description goes into entered_description. A random client key is drawn once and then reused
   * on every send.
   */
  constructor (
    shift: CashDrawerShift
  ) : this(
      EndCashDrawerShiftRequest.Builder()
          .client_unique_key(UUID.randomUUID().toString())
          .merchant_id(shift.merchant_id)
          .ending_employee_id(shift.ending_employee_id)
          .client_cash_drawer_shift_id(shift.client_cash_drawer_shift_id)
          .ended_at(shift.ended_at)
          .entered_description(shift.description)
          .cash_payment_money(shift.cash_payment_money)
          .cash_refunds_money(shift.cash_refunds_money)
          .cash_paid_in_money(shift.cash_paid_in_money)
          .cash_paid_out_money(shift.cash_paid_out_money)
          .expected_cash_money(shift.expected_cash_money)
          .events(shift.events)
          .build()
  )

  /**
   * Because of Transient, this field is not serialized and is null until injectTask runs. The !!
   * below throws if receivedResponse comes first.
   */
  @Inject @JvmField @Transient
  var cashManagementService: CashManagementService? = null

  // Success is reported only when the server accepted the request.
  override fun receivedResponse(): Single<ReceivedResponse<SimpleResponse>> =
    cashManagementService!!.endDrawer(request).receivedResponse()
        .map { receivedResponse -> receivedResponse.map { SimpleResponse(receivedResponse is Accepted) } }

  override fun secureCopyWithoutPIIForLogs() = request.toString()

  override fun injectTask(
    component: QueueModule.Component,
    scope: MortarScope
  ) = component.inject(this)

  /**
   * Replaces only the random client key with a fixed string, keeping all the copied totals and
   * events, so test output stays the same between runs.
   */
  fun createForTest(): CashDrawerShiftEnd =
      CashDrawerShiftEnd(request.newBuilder()
          .client_unique_key("end_cash_drawer_shift_request_uuid")
          .build())
}
