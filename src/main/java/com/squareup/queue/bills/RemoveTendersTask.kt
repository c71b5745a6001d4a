/*
 * Queue task that asks the server to remove the listed tenders from a bill. The request is
 * assembled once, when the task is built, from the bill id, merchant and tenders. The same object
 * is logged to the ledger on enqueue, returned for logging and sent by receivedResponse. Each
 * reply is written to the ledger and to the debug log before being reduced to its status.
 */
package com.squareup.queue.bills

import com.squareup.payment.ledger.TransactionLedgerManager
import com.squareup.protos.client.IdPair
import com.squareup.protos.client.Merchant
import com.squareup.protos.client.bills.RemoveTendersRequest
import com.squareup.queue.CancelTask
import com.squareup.queue.Retrofit2Task
import com.squareup.queue.TransactionTasksComponent
import com.squareup.receiving.ReceivedResponse
import com.squareup.server.SimpleResponse
import com.squareup.tenders.RemoveTenderService
import io.reactivex.Single
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.timber.log.Timber

class RemoveTendersTask(
  billId: IdPair,
  merchant: Merchant,
  tenders: List<RemoveTendersRequest.RemoveTender>
) : Retrofit2Task<SimpleResponse, TransactionTasksComponent>(), CancelTask {
  /**
   * Built in the initializer, so the constructor arguments are not kept as separate fields; this
   * request is the only place they are held.
   */
  val request = RemoveTendersRequest.Builder()
      .bill_id_pair(billId)
      .merchant(merchant)
      .tenders_to_remove(tenders)
      .build()

  @Inject lateinit var removeTenderService: RemoveTenderService
  @Inject lateinit var transactionLedgerManager: TransactionLedgerManager

  override fun secureCopyWithoutPIIForLogs(): Any {
    return request
  }

  override fun injectTask(
    component: TransactionTasksComponent,
    scope: MortarScope
  ) = component.inject(this)

  override fun logEnqueued(ledger: TransactionLedgerManager) =
      ledger.logRemoveTendersRequest(request)

  /**
   * The call goes straight to the removal service with no preliminary step, and only the response
   * status is passed back, wrapped in a SimpleResponse.
   */
  override fun receivedResponse(): Single<ReceivedResponse<SimpleResponse>> {
    return removeTenderService.removeTenders(request)
        .receivedResponse()
        .map { receivedResponse ->
          receivedResponse.map { response ->
            transactionLedgerManager.logRemoveTendersResponse(response)
            Timber.d("RemoveTendersResponse %s", response.toString())
            SimpleResponse(response.status)
          }
        }
  }
}
