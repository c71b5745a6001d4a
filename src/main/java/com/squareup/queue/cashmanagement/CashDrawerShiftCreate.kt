/*
 * Queues a request that opens a cash drawer shift, built from the shift's opening employee, time
 * and starting cash. Once injectTask has filled in the service, receivedResponse posts the request
 * through it. The reply is mapped to a SimpleResponse that is true only when the server accepted
 * the request.
 */
package com.squareup.queue.cashmanagement

import androidx.annotation.VisibleForTesting
import com.squareup.protos.client.cashdrawers.CashDrawerShift
import com.squareup.protos.client.cashdrawers.CreateCashDrawerShiftRequest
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
 * Callers cannot pass a request directly. The constructor is private and is reached only through
 * the shift constructor and createForTest.
 */
class CashDrawerShiftCreate private constructor(
  @property:VisibleForTesting val request: CreateCashDrawerShiftRequest
) : QueueModuleRetrofit2Task<SimpleResponse>() {
  /**
   * The client key comes from a fresh random UUID when the task is built. Because request is kept
   * as a val, retries of this task reuse that key.
   */
  constructor(
    shift: CashDrawerShift
  ) : this(
      CreateCashDrawerShiftRequest.Builder()
          .client_unique_key(UUID.randomUUID().toString())
          .merchant_id(shift.merchant_id)
          .opening_employee_id(shift.opening_employee_id)
          .client_cash_drawer_shift_id(shift.client_cash_drawer_shift_id)
          .opened_at(shift.opened_at)
          .starting_cash_money(shift.starting_cash_money)
          .build()
  )

  /**
   * Transient means serialization leaves this field out, so it is null until injectTask sets it.
   * The !! in receivedResponse throws if that order is broken.
   */
  @Inject @JvmField @Transient
  var cashManagementService: CashManagementService? = null

  // Success is reported only when the server accepted the request.
  override fun receivedResponse(): Single<ReceivedResponse<SimpleResponse>> =
    cashManagementService!!.createDrawer(request).receivedResponse()
        .map { receivedResponse -> receivedResponse.map { SimpleResponse(receivedResponse is Accepted) } }

  override fun secureCopyWithoutPIIForLogs() = request.toString()

  override fun injectTask(
    component: QueueModule.Component,
    scope: MortarScope
  ) = component.inject(this)

  /**
   * Copies the stored request with a fixed key in place of the random one, so test results do not
   * depend on the UUID.
   */
  fun createForTest(): CashDrawerShiftCreate =
      CashDrawerShiftCreate(request.newBuilder()
          .client_unique_key("create_cash_drawer_shift_request_uuid")
          .build())
}
