/*
 * Queue task that sends a prepared capture-tenders request for one bill and can also present that
 * bill as a BillHistory. When the queue runs it, receivedResponse first clears any dangling
 * authorization recorded for this bill's client id, then calls the capture service and logs the
 * reply to the transaction ledger. The bill view pairs each tender with the request's complete
 * tender that has the same client id to get its tip and charged amounts, and takes its date from
 * the request's completion time. The injected fields are set by injectTask and must be filled
 * before receivedResponse runs.
 */
package com.squareup.queue.bills

import com.squareup.billhistory.Bills
import com.squareup.billhistory.model.BillHistory
import com.squareup.billhistory.model.BillHistoryId
import com.squareup.billhistory.model.TenderHistory
import com.squareup.checkoutflow.datamodels.payment.DanglingAuth
import com.squareup.logging.RemoteLog
import com.squareup.payment.DanglingPayment
import com.squareup.payment.OrderTaskHelper
import com.squareup.payment.ledger.TransactionLedgerManager
import com.squareup.protos.client.bills.CaptureTendersRequest
import com.squareup.protos.client.bills.CompleteTender
import com.squareup.protos.client.bills.Tender
import com.squareup.protos.common.Money
import com.squareup.queue.CaptureTask
import com.squareup.queue.Retrofit2Task
import com.squareup.queue.TransactionTasksComponent
import com.squareup.receiving.ReceivedResponse
import com.squareup.server.SimpleResponse
import com.squareup.server.payment.AdjustmentMessage
import com.squareup.server.payment.ItemizationMessage
import com.squareup.server.tenders.CaptureTenderService
import com.squareup.thread.Rpc
import com.squareup.util.Percentage
import com.squareup.util.Res
import com.squareup.util.Times
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.text.ParseException
import java.util.Date
import javax.inject.Inject
import shadow.mortar.MortarScope

/**
 * Queue task that captures the tenders of a bill.
 */
class CaptureTendersTask(
  val request: CaptureTendersRequest,
  val clientId: String,
  val captureTicketId: String,
  val tenders: List<Tender>,
  private val captureAdjustments: List<AdjustmentMessage>,
  private val capturedItemizations: List<ItemizationMessage>
) : Retrofit2Task<SimpleResponse, TransactionTasksComponent>(), CaptureTask {
  /**
   * The dangling-auth check is subscribed on this scheduler, so it runs there rather than on the
   * subscribing thread.
   */
  @Inject @Rpc lateinit var rpcScheduler: Scheduler
  @Inject @DanglingPayment lateinit var danglingAuth: DanglingAuth
  @Inject lateinit var service: CaptureTenderService
  @Inject lateinit var transactionLedgerManager: TransactionLedgerManager

  override fun injectTask(
    component: TransactionTasksComponent,
    scope: MortarScope
  ) = component.inject(this)

  override fun logEnqueued(ledger: TransactionLedgerManager) =
      ledger.logCaptureTenderRequest(request)

  /**
   * andThen fixes the order: the dangling auth is cleared before the capture request goes out. The
   * mapping step then logs the capture response to the ledger and reduces it to a SimpleResponse
   * that holds only its status.
   */
  override fun receivedResponse(): Single<ReceivedResponse<SimpleResponse>> {
    return Completable.fromAction {
      clearDanglingAuthForThisBill()
    }
        .subscribeOn(rpcScheduler)
        .andThen(
            service.captureTenders(request)
              .receivedResponse()
        )
        .map { receivedResponse ->
          receivedResponse.map { response ->
            transactionLedgerManager.logCaptureTenderResponse(response)
            SimpleResponse(response.status)
          }
        }
  }

  override fun getTotal(): Money = request.cart.amounts.total_money

  override fun secureCopyWithoutPIIForLogs(): Any {
    return request.toString()
  }

  override fun getItemizations() = capturedItemizations

  override fun getAdjustments() = captureAdjustments

  override fun asBill(res: Res): BillHistory = asBillBuilder(res).build()


  private fun asBillBuilder(res: Res): BillHistory.Builder {
    // The history id comes from the request's bill id pair, so the history shares the identity of
    // the captured bill.
    return asBillBuilder(res, BillHistoryId.forBillIdPair(request.bill_id_pair))
  }

  private fun asBillBuilder(res: Res, billHistoryId: BillHistoryId): BillHistory.Builder {
    val tenderHistories = mutableListOf<TenderHistory>()
    // Every entry in tenders must have a complete tender with the same client id in the request;
    // otherwise the !! below throws a NullPointerException.
    val tenderMap = requireCompleteTenders()
    for (tender in tenders) {
      val completeTender = tenderMap[tender.tender_id_pair.client_id]!!
      val amounts = completeTender.amounts
      var tipPercentage: Percentage? = null
      // A tip percentage that cannot be parsed is logged and left null, so the tender history is
      // still built with its tip and total amounts.
      if (amounts.tip_percentage != null) {
        try {
          tipPercentage = Percentage.fromString(amounts.tip_percentage)
        } catch (e: NumberFormatException) {
          RemoteLog.w(e, "Unable to parse tip percentage " + amounts.tip_percentage)
        }

      }
      tenderHistories.add(TenderHistory.fromTender(
          tender,
          billHistoryId.id,
          amounts.tip_money,
          amounts.total_charged_money,
          tipPercentage))
    }

    // This tip is the cart-level total, separate from the per-tender tips passed above.
    val tipMoney = request.cart.amounts.tip_money
    val note = Bills.createBillNoteFromCart(request.cart, res)
    return BillHistory.Builder(
      billHistoryId,
      tenderHistories,
      OrderTaskHelper.orderSnapshotForTask(this),
      tipMoney,
      completionDate,
      note,
      null,
      true
    )
        .setCart(request.cart)
  }

  /**
   * @return the request's complete tenders, keyed by their client tender id.
   */
  private fun requireCompleteTenders(): Map<String, CompleteTender> {
    // If two complete tenders share a client id, the later one overwrites the earlier, so only the
    // last one is matched.
    val map = mutableMapOf<String, CompleteTender>()
    for (completeTender in request.tenders) {
      val clientId = completeTender.tender_id_pair.client_id
      map[clientId] = completeTender
    }
    return map
  }

  override fun getTime() = completionDate.time

  /**
   * The ISO 8601 completion string is parsed again on every access. A malformed string surfaces as
   * a RuntimeException from getTime, asBill and any other caller.
   */
  private val completionDate: Date
    get() {
      try {
        return Times.parseIso8601Date(request.dates.completed_at.date_string)
      } catch (e: ParseException) {
        throw RuntimeException(e)
      }

    }

  override fun getTicketId(): String {
    return captureTicketId
  }

  override fun getAuthorizationId(): String {
    return request.bill_id_pair.server_id
  }

  /**
   * If the dangling auth belongs to this bill, which is already enqueued, clear it out.
   */
  private fun clearDanglingAuthForThisBill() {
    // Only the client id is compared, so a dangling auth for another bill is left untouched.
    val lastAuth = danglingAuth.danglingAuthBillId

    if (lastAuth == null || request.bill_id_pair.client_id != lastAuth.client_id) {
      return // nothing to clear in this case
    }
    // A failure to clear is logged but swallowed, so the capture call still runs. When clearing
    // succeeds, the warning with a fresh IllegalStateException records that this case was hit.
    try {
      danglingAuth.clearLastAuth()
      RemoteLog.w(IllegalStateException("Found danglingAuth for a bill that is already enqueued"))
    } catch (ex: Exception) {
      RemoteLog.w(ex, "Found danglingAuth for a bill that is already enqueued, but couldn't clear it")
    }
  }
}
