/*
 * Queues a request that emails a cash drawer shift report to a given address through the injected
 * cash management service. The request is built once from the constructor arguments. injectTask
 * must fill in the service before receivedResponse runs. An accepted reply maps to a true
 * SimpleResponse.
 */
package com.squareup.queue.cashmanagement

import androidx.annotation.VisibleForTesting
import com.squareup.protos.client.cashdrawers.EmailCashDrawerShiftReportRequest
import com.squareup.queue.QueueModule
import com.squareup.queue.QueueModuleRetrofit2Task
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.ReceivedResponse.Okay.Accepted
import com.squareup.server.SimpleResponse
import com.squareup.server.cashmanagement.CashManagementService
import io.reactivex.Single
import javax.inject.Inject
import kotlin.jvm.JvmField
import kotlin.jvm.Transient
import shadow.mortar.MortarScope

/**
 * Unlike the create, close and end tasks, the client key here is passed in by the caller rather
 * than generated.
 */
class CashDrawerShiftEmail(
  clientKey: String,
  cashDrawerShiftID: String,
  merchantID: String,
  email: String
) : QueueModuleRetrofit2Task<SimpleResponse>() {
  /**
   * Transient excludes this field from serialization, so it is null until injectTask runs. Calling
   * receivedResponse earlier throws NullPointerException.
   */
  @Inject @JvmField @Transient
  var cashManagementService: CashManagementService? = null

  /**
   * Built once, when the task is constructed, so every send reuses the same key and address.
   */
  @VisibleForTesting
  val request: EmailCashDrawerShiftReportRequest = EmailCashDrawerShiftReportRequest.Builder()
      .client_unique_key(clientKey)
      .merchant_id(merchantID)
      .client_cash_drawer_shift_id(cashDrawerShiftID)
      .email_address(email)
      .build()

  // Success is reported only when the server accepted the request.
  override fun receivedResponse(): Single<ReceivedResponse<SimpleResponse>> =
    cashManagementService!!.emailDrawer(request).receivedResponse()
        .map { receivedResponse -> receivedResponse.map { SimpleResponse(receivedResponse is Accepted) } }

  override fun secureCopyWithoutPIIForLogs() = request.toString()

  override fun injectTask(
    component: QueueModule.Component,
    scope: MortarScope
  ) = component.inject(this)
}
