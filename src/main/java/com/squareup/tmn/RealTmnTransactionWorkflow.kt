/*
 * Runs one card-reader payment as a state machine. It starts the reader, passes encrypted packet
 * data back and forth between the reader and a felica proxy service, and reports the result.
 * render chooses workers by state: StartingPayment runs the payment starter, each ActiveLcrState
 * listens to reader events and server calls, and SendingTransactionStatusToServer posts a final
 * status before returning to Idle. Every state also runs the audio worker and the teardown worker,
 * and most transitions go through enterStateAndLog, which records an analytics event. Props can
 * start a payment only from Idle, and a cancel returns to Idle from any state.
 */
package com.squareup.tmn

import com.squareup.cardreader.CardReader
import com.squareup.cardreader.felica.FelicaLongTimeoutService
import com.squareup.cardreader.felica.FelicaMediumTimeoutService
import com.squareup.cardreader.felica.FelicaShortTimeoutService
import com.squareup.cardreader.felica.ProxyMessageStandardResponse
import com.squareup.cardreader.lcr.CrsTmnBrandId
import com.squareup.cardreader.lcr.CrsTmnMessage
import com.squareup.cardreader.lcr.CrsTmnMessage.*
import com.squareup.dipper.events.TmnEvent
import com.squareup.dipper.events.TmnEvent.OnTmnAudioRequestEvent
import com.squareup.dipper.events.TmnEvent.OnTmnCompletionEvent
import com.squareup.dipper.events.TmnEvent.OnTmnDataToTmnEvent
import com.squareup.dipper.events.TmnEvent.OnTmnDisplayRequestEvent
import com.squareup.dipper.events.TmnEvent.OnTmnWriteNotify
import com.squareup.protos.client.felica.ProxyMessageRequest
import com.squareup.protos.client.felica.ProxyMessageResponse
import com.squareup.protos.client.felica.SetTransactionStatusRequest
import com.squareup.protos.client.felica.Status
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.settings.server.Features
import com.squareup.thread.Main
import com.squareup.tmn.Action.StartPayment
import com.squareup.tmn.RealTmnTransactionWorkflow.TmnTransactionState.ActiveLcrState.SendingProxyMessageToServer
import com.squareup.tmn.RealTmnTransactionWorkflow.TmnTransactionState.SendingTransactionStatusToServer
import com.squareup.tmn.TmnTransactionOutput.AfterWriteNotify
import com.squareup.tmn.TmnTransactionOutput.TransactionFinished
import com.squareup.tmn.TmnTransactionOutput.TransactionFinished.Failed
import com.squareup.tmn.TmnTransactionOutput.TransactionFinished.TmnCompletion
import com.squareup.tmn.What.WORKFLOW_ON_SERVER_FAILED
import com.squareup.tmn.What.WORKFLOW_ON_SERVER_SUCCESS
import com.squareup.tmn.What.WORKFLOW_STARTING_PAYMENT_ON_READER
import com.squareup.tmn.audio.TmnAudioPlayer
import com.squareup.tmn.logging.TmnEvents.TmnCommunicationEvent
import com.squareup.tmn.logging.TmnEvents.TmnEventValue
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.NETWORK_FAILURE
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.NETWORK_SUCCESS
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.PLAYED_AUDIO_MESSAGE
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.RECEIVED_READER_COMPLETION
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.RECEIVED_READER_DATA
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.RECEIVED_READER_WRITE_NOTIFY
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.RECEIVED_TMN_COMPLETION
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.RECEIVED_TMN_DATA
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.RECEIVED_TMN_WRITE_NOTIFY
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.SENDING_READER_DATA
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.SENT_PACKET_DATA
import com.squareup.tmn.logging.TmnEvents.TmnEventValue.STARTING_PAYMENT_ON_READER
import com.squareup.tmn.logging.TmnEvents.TmnStateTransitionEvent

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject

import kotlinx.coroutines.reactive.asFlow

import org.reactivestreams.Publisher

import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.asWorker
import shadow.com.squareup.workflow.rx2.PublisherWorker
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.com.squareup.workflow.runningWorker
import shadow.okio.ByteString.Companion.toByteString
import shadow.timber.log.Timber

/**
 * felicaServiceProxyMessage picks one of the three felica services for each proxy call, while
 * status calls here use the medium one. Props carry the action, brand, amount and miryo data. This
 * code emits AfterWriteNotify and TransactionFinished outputs.
 */
internal class RealTmnTransactionWorkflow @Inject constructor(
  private val felicaShortTimeoutService: FelicaShortTimeoutService,
  private val felicaMediumTimeoutService: FelicaMediumTimeoutService,
  private val felicaLongTimeoutService: FelicaLongTimeoutService,
  private val cardReaderHelper: CardReaderHelper,
  private val tmnAudioPlayer: TmnAudioPlayer,
  private val tmnObservablesHelper: TmnObservablesHelper,
  private val analytics: EmoneyAnalyticsLogger,
  val miryoWorkerDelayer: MiryoWorkerDelayer,
  private val timings: TmnTimings,
  @Main private val mainScheduler: Scheduler,
  features: Features
) : StatefulWorkflow<TmnTransactionInput, TmnTransactionState, TmnTransactionOutput, Unit>(), TmnTransactionWorkflow {

  /**
   * This is true when the certification-environment feature is on and null otherwise, and it is
   * passed unchanged to every felica call. It is read once at construction, so a flag change
   * during the workflow's life is not seen.
   */
  private val enableFelicaCertEnv: Boolean? =
    if (features.isEnabled(Features.Feature.ENABLE_FELICA_CERTIFICATION_ENVIRONMENT)) true else null

  /**
   * This is the result of the payment starter worker. A null cardReader means the reader did not
   * start, and render then goes to Idle with a CardReaderError.
   */
  data class PaymentStarterOutput(
    val cardReader: CardReader?,
    val transactionId: String
  )

  /**
   * Holds the props needed to start a payment. StartingPayment keeps them so render can pass them
   * to the starter worker and carry them into WaitingForInitialTmnDataFromLcr.
   */
  data class PaymentInfo(
    val transactionType: TmnTransactionType,
    val brandId: CrsTmnBrandId,
    val amountAuthorized: Long
  )

  /**
   * Holds values taken from a reader write notify, which are wrapped in MiryoData with a newly
   * generated miryo transaction id. As a data class holding a ByteArray, its equals compares
   * miryoBytes by reference, not by contents.
   */
  internal data class AfterWriteNotifyData(
    val beforeBalance: Int,
    val amount: Int,
    val miryoBytes: ByteArray
  )

  /**
   * States move Idle -> StartingPayment -> WaitingForInitialTmnDataFromLcr ->
   * SendingProxyMessageToServer <-> WaitingForTmnDataFromLcr. A payment ends in Idle, either
   * directly or through SendingTransactionStatusToServer.
   */
  sealed class TmnTransactionState private constructor() {

    /**
     * This is the resting state. Its render resets the miryo delayer and card reader, and
     * onPropsChanged accepts StartPayment only from here.
     */
    object Idle : TmnTransactionState()

    data class StartingPayment(
      val paymentInfo: PaymentInfo
    ) : TmnTransactionState()

    /**
     * These are the states with an active card reader. Each keeps the latest reader display
     * request, which the display worker updates and which sets the proxy call's timeout.
     */
    sealed class ActiveLcrState private constructor(open val displayRequest: OnTmnDisplayRequestEvent?) :
      TmnTransactionState() {
      /**
       * Returns the same concrete state with only displayRequest replaced, so the display worker
       * in render can update any active state without knowing its type.
       */
      abstract fun copyDisplayRequest(displayRequest: OnTmnDisplayRequestEvent?): ActiveLcrState

      /**
       * This is the first state after the reader starts, and it has no connId because the server
       * has not answered yet. Only OnTmnDataToTmnEvent is accepted here; any other reader event
       * throws.
       */
      data class WaitingForInitialTmnDataFromLcr(
        val paymentInfo: PaymentInfo,
        val transactionId: String,
        val cardReader: CardReader,
        override val displayRequest: OnTmnDisplayRequestEvent? = null
      ) : ActiveLcrState(displayRequest) {
        override fun copyDisplayRequest(displayRequest: OnTmnDisplayRequestEvent?): WaitingForInitialTmnDataFromLcr =
          this.copy(displayRequest = displayRequest)
      }

      /**
       * Waits for the reader's reply after server data was delivered to it. connId comes from the
       * last proxy response. miryoData is set after a write notify and is carried into later
       * states and failure outputs.
       */
      data class WaitingForTmnDataFromLcr(
        val connId: String,
        val transactionId: String,
        val cardReader: CardReader,
        override val displayRequest: OnTmnDisplayRequestEvent?,
        val miryoData: MiryoData? = null
      ) : ActiveLcrState(displayRequest) {
        override fun copyDisplayRequest(displayRequest: OnTmnDisplayRequestEvent?): WaitingForTmnDataFromLcr =
          this.copy(displayRequest = displayRequest)
      }

      /**
       * Sends reader packet data to the felica service. connId is null for the first message of a
       * transaction. When miryoData is present, it is attached to any failure output built from
       * this state.
       */
      data class SendingProxyMessageToServer(
        val packetData: ByteArray,
        val transactionId: String,
        val cardReader: CardReader,
        val miryoData: MiryoData? = null,
        val connId: String? = null,
        override val displayRequest: OnTmnDisplayRequestEvent?
      ) : ActiveLcrState(displayRequest) {
        override fun copyDisplayRequest(displayRequest: OnTmnDisplayRequestEvent?): SendingProxyMessageToServer =
          this.copy(displayRequest = displayRequest)
      }
    }

    /**
     * Posts status to the server and then goes to Idle. On success it emits
     * transactionFinishedOutput; on failure it emits a NetworkError instead.
     */
    data class SendingTransactionStatusToServer(
      val status: Status,
      val transactionFinishedOutput: TransactionFinished,
      val transactionId: String,
      val connId: String? = null
    ) : TmnTransactionState()
  }

  /**
   * Builds a worker over the audio request stream. It initializes the player for the brand on
   * subscribe, plays each request as it arrives, and shuts the player down on dispose, so the
   * player's lifetime follows the subscription. Events are buffered, not dropped, when the
   * consumer is slow.
   */
  private fun audioWorker(brandId: CrsTmnBrandId): Worker<OnTmnAudioRequestEvent> =
    tmnObservablesHelper.getAudioRequestObservable()
      .doOnSubscribe { tmnAudioPlayer.initialize(brandId) }
      .doOnNext { event -> tmnAudioPlayer.playTmnAudioMessage(event.audioRequest) }
      .doOnDispose { tmnAudioPlayer.shutDown() }
      .toFlowable(BackpressureStrategy.BUFFER)
      .asFlow()
      .asWorker()

  /**
   * Only StartPayment and NoOp are valid first actions: StartPayment goes straight to
   * StartingPayment, NoOp goes to Idle, and any other action throws. The snapshot is not read.
   */
  override fun initialState(
    props: TmnTransactionInput,
    snapshot: Snapshot?
  ): TmnTransactionState = when (props.action) {
    is StartPayment -> TmnTransactionState.StartingPayment(
        paymentInfo = PaymentInfo(
            transactionType = props.tmnTransactionType,
            brandId = props.brandId,
            amountAuthorized = props.amountAuthorized
        )
    )
    is Action.NoOp -> TmnTransactionState.Idle
    else -> error("Unsupported initial input action ${props.action}")
  }

  /**
   * Starts the workers for the current state. Each worker's handler returns the WorkflowAction
   * that picks the next state and output.
   */
  @Suppress("UNUSED_VARIABLE")
  override fun render(
    renderProps: TmnTransactionInput,
    renderState: TmnTransactionState,
    context: RenderContext<TmnTransactionState, TmnTransactionOutput>
  ) {
    // This worker runs in every state, so its onStopped fires only when the workflow itself stops
    // being rendered.
    context.runningWorker(teardownWorker)

    // In any active state, each reader display request replaces the stored one without changing
    // the state type. The next proxy call then takes its timeout from the newest message.
    if (renderState is TmnTransactionState.ActiveLcrState) {
      val displayRequestWorker = tmnObservablesHelper.getDisplayRequestObservable()
        .toFlowable(BackpressureStrategy.BUFFER)
        .asFlow()
        .asWorker()
      context.runningWorker(displayRequestWorker) { displayRequest: OnTmnDisplayRequestEvent ->
        // Keep the latest display request in the active state
        WorkflowAction.enterState(renderState.copyDisplayRequest(displayRequest))
      }
    }

    // Workers that are not started again in a render are stopped. Changing state therefore cancels
    // the previous state's pending reader listeners and server calls.
    return when (renderState) {
      is TmnTransactionState.Idle -> {
        // This named side effect runs while the state stays Idle. It clears miryo delays and
        // resets the reader each time a payment ends or is cancelled.
        context.runningWorker(
            Worker.createSideEffect {
              miryoWorkerDelayer.reset()
              cardReaderHelper.resetCardReader()
            },
            "Idle State: Reset Cardreader"
        )
        context.runAndLogAudioWorker(brandId = renderProps.brandId)
      }
      is TmnTransactionState.StartingPayment -> {
        context.runAndLogAudioWorker(brandId = renderProps.brandId)

        // Starts the reader with the stored payment info plus the current props' miryoData. A
        // returned reader means success; null means failure.
        context.runningWorker(
            getPaymentStarterWorker(
                renderState.paymentInfo.brandId,
                renderState.paymentInfo.transactionType,
                renderState.paymentInfo.amountAuthorized,
                renderProps.miryoData
            )
        ) { output ->
          if (output.cardReader != null) {
            enterStateAndLog(
                TmnTransactionState.ActiveLcrState.WaitingForInitialTmnDataFromLcr(
                    paymentInfo = renderState.paymentInfo,
                    transactionId = output.transactionId,
                    cardReader = output.cardReader
                ),
                TmnEventValue.CARDREADER_START_SUCCESS
            )
          } else {
            // No server connection exists yet, so the failure goes straight to Idle with
            // CardReaderError instead of through SendingTransactionStatusToServer.
            enterStateAndLog(
                TmnTransactionState.Idle,
                TmnEventValue.CARDREADER_START_FAILED,
                TransactionFinished.Failed.CardReaderError()
            )
          }
        }
      }
      is TmnTransactionState.ActiveLcrState.WaitingForInitialTmnDataFromLcr -> {
        context.runAndLogAudioWorker(
            brandId = renderProps.brandId,
            transactionId = renderState.transactionId
        )
        // If the reader disconnects before sending any data, the payment fails locally. Nothing is
        // reported to the server because no server call has been made yet.
        context.runningWorker(ActiveCardReaderDisconnectedWorker(renderState.cardReader)) {
          enterStateAndLog(
              TmnTransactionState.Idle,
              TmnEventValue.CARDREADER_DISCONNECTED,
              TransactionFinished.Failed.CardReaderError()
          )
        }
        // Only reader data is valid here. A completion or write notify arriving before the first
        // data throws with a message naming the state and the event.
        context.runningWorker(getTmnWorker()) { tmnSdkEvent ->
          if (tmnSdkEvent !is OnTmnDataToTmnEvent) error(getIllegalStateMessage(renderState, tmnSdkEvent))
          // This is logged under the event's own transaction id, and that same id is carried into
          // the next state.
          analytics.addEvent(
              TmnCommunicationEvent(
                  event = RECEIVED_READER_DATA.value,
                  transactionId = tmnSdkEvent.transactionId
              )
          )
          enterStateAndLog(
              TmnTransactionState.ActiveLcrState.SendingProxyMessageToServer(
                  packetData = tmnSdkEvent.tmnData,
                  transactionId = tmnSdkEvent.transactionId,
                  cardReader = renderState.cardReader,
                  displayRequest = renderState.displayRequest
              ),
              RECEIVED_TMN_DATA
          )
        }
      }
      is TmnTransactionState.ActiveLcrState.WaitingForTmnDataFromLcr -> {
        context.runAndLogAudioWorker(
            brandId = renderProps.brandId,
            transactionId = renderState.transactionId,
            connectionId = renderState.connId
        )
        // From here on the server knows the transaction, so a disconnect reports FAILURE to it.
        // Any miryo data is kept inside the CardReaderError.
        context.runningWorker(ActiveCardReaderDisconnectedWorker(renderState.cardReader)) {
          sendFailureTransactionStatusToServer(
              renderState.transactionId,
              renderState.connId,
              TransactionFinished.Failed.CardReaderError(renderState.miryoData)
          )
        }
        // Three reader events are handled here: more data to pass to the server, a completion that
        // ends the transaction, or a write notify that records miryo data and keeps waiting.
        context.runningWorker(getTmnWorker()) { tmnSdkEvent ->
          when (tmnSdkEvent) {
            is OnTmnDataToTmnEvent -> {
              // Keep the connection id only when the event belongs to this state's transaction
              val thisConnid = if (tmnSdkEvent.transactionId == renderState.transactionId) renderState.connId
              else null

              analytics.addEvent(
                  TmnCommunicationEvent(
                      event = RECEIVED_READER_DATA.value,
                      transactionId = tmnSdkEvent.transactionId,
                      connId = thisConnid
                  )
              )

              // The proxy message is built from the event. For example, a state with id A and
              // connId c1 that gets an event with id B sends a message for B with no connection
              // id.
              enterStateAndLog(
                  TmnTransactionState.ActiveLcrState.SendingProxyMessageToServer(
                      packetData = tmnSdkEvent.tmnData,
                      transactionId = tmnSdkEvent.transactionId,
                      cardReader = renderState.cardReader,
                      miryoData = renderState.miryoData,
                      connId = thisConnid,
                      displayRequest = renderState.displayRequest
                  ),
                  RECEIVED_TMN_DATA
              )
            }
            is OnTmnCompletionEvent -> {
              analytics.addEvent(
                  TmnCommunicationEvent(
                      event = RECEIVED_READER_COMPLETION.value,
                      transactionId = renderState.transactionId,
                      connId = renderState.connId
                  )
              )

              // The helper is told about every completion, successful or not, before the state
              // changes.
              cardReaderHelper.onTmnCompletion(
                  tmnSdkEvent.tmnTransactionResult,
                  tmnSdkEvent.paymentTimings
              )

              // A successful result goes straight to Idle with no server status call. A failed one
              // first reports FAILURE to the server, and its output is emitted only after that
              // call.
              if (isSuccess(tmnSdkEvent.tmnTransactionResult)) {
                enterStateAndLog(
                    TmnTransactionState.Idle,
                    RECEIVED_TMN_COMPLETION,
                    TmnCompletion(tmnSdkEvent.tmnTransactionResult)
                )
              } else {
                // The failed completion keeps the miryo data, so the status call can send its
                // miryo transaction id and the parent receives it.
                val tmnTransactionCompletion = TmnCompletion(
                    tmnSdkEvent.tmnTransactionResult,
                    renderState.miryoData
                )
                enterStateAndLog(
                    TmnTransactionState.SendingTransactionStatusToServer(
                        status = Status.FAILURE,
                        transactionFinishedOutput = tmnTransactionCompletion,
                        transactionId = renderState.transactionId,
                        connId = renderState.connId
                    ),
                    RECEIVED_TMN_COMPLETION
                )
              }
            }
            is OnTmnWriteNotify -> {
              // The before balance, amount and raw data from the notify become the miryo data that
              // later failures carry.
              val afterWriteNotifyData =
                AfterWriteNotifyData(tmnSdkEvent.balanceBefore, tmnSdkEvent.amount, tmnSdkEvent.data)

              // Create a new miryo transaction id
              val miryoData = MiryoData(afterWriteNotifyData, generateMiryoTransactionId())

              analytics.addEvent(
                  TmnCommunicationEvent(
                      event = RECEIVED_READER_WRITE_NOTIFY.value,
                      transactionId = renderState.transactionId,
                      connId = renderState.connId
                  )
              )

              // The first delay call, the acknowledgement to the reader and the second delay call
              // are made in this order inside the handler, before the next state is entered.
              miryoWorkerDelayer.maybeDelayBeforeWriteNotify()
              cardReaderHelper.ackTmnWriteNotify()

              miryoWorkerDelayer.maybeDelayAfterWriteNotify()

              // Stays in WaitingForTmnDataFromLcr with the new miryo data and emits
              // AfterWriteNotify to the parent.
              enterStateAndLog(
                  TmnTransactionState.ActiveLcrState.WaitingForTmnDataFromLcr(
                      connId = renderState.connId,
                      transactionId = renderState.transactionId,
                      cardReader = renderState.cardReader,
                      displayRequest = renderState.displayRequest,
                      miryoData = miryoData
                  ),
                  RECEIVED_TMN_WRITE_NOTIFY,
                  AfterWriteNotify
              )
            }
            else -> error(getIllegalStateMessage(renderState, tmnSdkEvent))
          }
        }
      }
      is TmnTransactionState.ActiveLcrState.SendingProxyMessageToServer -> {
        context.runAndLogAudioWorker(
            brandId = renderProps.brandId,
            transactionId = renderState.transactionId,
            connectionId = renderState.connId
        )
        // Handles a disconnect the same way as while waiting for reader data: it reports FAILURE
        // and keeps any miryo data.
        context.runningWorker(ActiveCardReaderDisconnectedWorker(renderState.cardReader)) {
          sendFailureTransactionStatusToServer(
              renderState.transactionId,
              renderState.connId,
              TransactionFinished.Failed.CardReaderError(renderState.miryoData)
          )
        }
        // The proxy call uses this state's displayRequest to choose its timeout, and its result is
        // observed on the main scheduler.
        context.runningWorker(
            renderState.run {
              sendProxyMessageToServer(
                  connId, packetData, transactionId, this.displayRequest
              )
            }
        ) { sendServerMessageResult ->
          when (sendServerMessageResult) {
            is SuccessOrFailure.HandleSuccess -> {
              timings.event(WORKFLOW_ON_SERVER_SUCCESS)
              analytics.addEvent(
                  TmnCommunicationEvent(
                      event = SENT_PACKET_DATA.value,
                      transactionId = renderState.transactionId,
                      isSuccessful = true,
                      connId = renderState.connId
                  )
              )
              // Passes the server's packet data to the reader, and the reader's acceptance decides
              // the next state.
              handleSuccessSendProxyMessageToServer(sendServerMessageResult.response, renderState)
            }
            is SuccessOrFailure.ShowFailure -> {
              // Audio is stopped as soon as the proxy call fails, before the failure status is
              // sent.
              tmnAudioPlayer.stopAudio()
              timings.event(WORKFLOW_ON_SERVER_FAILED)

              analytics.addEvent(
                  TmnCommunicationEvent(
                      event = SENT_PACKET_DATA.value,
                      transactionId = renderState.transactionId,
                      isSuccessful = false,
                      connId = renderState.connId
                  )
              )
              // The failure output is built from what was received: the error text from a rejected
              // response, or a fixed message for a network failure.
              sendFailureTransactionStatusToServer(
                  renderState.transactionId,
                  renderState.connId,
                  getProxyMessageResponseFailure(renderState.miryoData, sendServerMessageResult.received)
              )
            }
          }
        }
      }
      is TmnTransactionState.SendingTransactionStatusToServer -> {
        context.runAndLogAudioWorker(
            brandId = renderProps.brandId,
            transactionId = renderState.transactionId,
            connectionId = renderState.connId
        )
        // The miryo transaction id is set only when the finished output carries miryo data, which
        // in this workflow comes from a write notify.
        val sendTransactionStatusWorker = sendTransactionStatusToServer(
            renderState.connId,
            renderState.status,
            renderState.transactionId,
            renderState.transactionFinishedOutput.miryoData?.miryoTransactionId
        )
        context.runningWorker(
            sendTransactionStatusWorker
        ) { success ->
          if (success) {
            // On success the saved output is finally emitted. For example, a failed TmnCompletion
            // reaches the parent only after the FAILURE status call succeeds.
            enterStateAndLog(
                TmnTransactionState.Idle,
                NETWORK_SUCCESS,
                renderState.transactionFinishedOutput
            )
          } else {
            // On a failed status call, the saved output is replaced by a NetworkError.
            handleNetworkErrorTransactionStatusToServer(renderState)
          }
        }
      }
    }
  }

  /**
   * Acts only when the new props differ from the old ones; NoOp keeps the current state.
   */
  override fun onPropsChanged(
    old: TmnTransactionInput,
    new: TmnTransactionInput,
    state: TmnTransactionState
  ): TmnTransactionState {
    if (old == new) {
      return state
    }
    return when (new.action) {
      is Action.NoOp -> state
      is Action.StartPayment -> {
        // A new payment can start only from Idle; starting one in any other state throws.
        if (state != TmnTransactionState.Idle) {
          error(
              "Illegal state: $state - Unable to start a payment in any state other than Idle."
          )
        }
        // The reader is reset here, before the StartingPayment render starts the reader again.
        cardReaderHelper.resetCardReader()
        TmnTransactionState.StartingPayment(
            paymentInfo = PaymentInfo(new.tmnTransactionType, new.brandId, new.amountAuthorized)
        )
      }
      is Action.CancelPayment -> {
        // Cancel goes to Idle from any state without reporting to the server. Leaving the old
        // state stops its workers, and the Idle render then resets the reader.
        TmnTransactionState.Idle
      }
      else -> error("Unsupported action onPropsChanged ${new.action}")
    }
  }

  /**
   * Nothing is persisted, and initialState does not read the snapshot either.
   */
  override fun snapshotState(state: TmnTransactionState): Snapshot {
    return Snapshot.EMPTY
  }

  /**
   * This worker starts on the first render. Because every render runs it, onStopped runs only when
   * the workflow is torn down.
   */
  private val teardownWorker = object : LifecycleWorker() {
    override fun onStopped() {
      Timber.d("Teardown tmn transaction workflow")
      miryoWorkerDelayer.reset()
      cardReaderHelper.resetCardReader()
      // Sends the analytics events collected through addEvent during the workflow's life.
      analytics.sendEvents()
    }
  }

  /**
   * Replaces the saved output with a NetworkError and goes to Idle, and this transition is not
   * logged through enterStateAndLog. For example, a CardReaderError with miryo data becomes a
   * NetworkError that keeps that data, while a Failed output without it becomes NetworkError(null,
   * "Error setting transaction status").
   */
  private fun handleNetworkErrorTransactionStatusToServer(
    renderState: SendingTransactionStatusToServer
  ): WorkflowAction<TmnTransactionState, TmnTransactionOutput> {
    return if (renderState.transactionFinishedOutput is Failed &&
      renderState.transactionFinishedOutput.miryoData != null
    ) {
      WorkflowAction.enterState(
          TmnTransactionState.Idle,
          TransactionFinished.Failed.NetworkError(
              renderState.transactionFinishedOutput.miryoData, "Error setting transaction status to failure after write notify"
          )
      )
    } else {
      WorkflowAction.enterState(
          TmnTransactionState.Idle,
          TransactionFinished.Failed.NetworkError(null, "Error setting transaction status")
      )
    }
  }

  private fun sendTransactionStatusToServer(
    connId: String?,
    status: Status,
    transactionId: String,
    miryoTransactionId: String?
  ): Worker<Boolean> {
    // Deferred, so the request is built and sent only when the worker subscribes. Success maps to
    // true and any failure to false, so the caller gets no error detail.
    return Single.defer {
      SetTransactionStatusRequest.Builder()
          .connection_id(connId)
          .status(status)
          .transaction_id(transactionId)
          .miryo_transaction_id(miryoTransactionId)
          .build()
          .also {
            Timber.d(
                "TMN Sending transaction status to server transId: $transactionId connId: $connId" +
                    " status: $status miryoTransactionId: $miryoTransactionId"
            )
          }
          .run {
            felicaMediumTimeoutService
                .setTransactionStatus(this, transactionId, enableFelicaCertEnv)
                .successOrFailure()
                .map { result ->
                  when (result) {
                    is SuccessOrFailure.HandleSuccess -> true
                    is SuccessOrFailure.ShowFailure -> false
                  }
                }
          }
    }.asWorker()
  }

  /**
   * Picks the felica service timeout for a proxy message from the reader's latest display message.
   * Without a display message the long timeout is used.
   */
  private fun felicaServiceProxyMessage(
    request: ProxyMessageRequest,
    transactionId: String,
    displayRequest: CrsTmnMessage?
  ): ProxyMessageStandardResponse {
    // Miryo results and the polling timeout use the medium timeout. Waiting and error messages use
    // the short one. Online processing uses the long one.
    return displayRequest?.let { message ->
      when (message) {

        TMN_MSG_POLLING_TIMEOUT,
        TMN_MSG_MIRYO_RESULT_SUCCESS,
        TMN_MSG_MIRYO_RESULT_FAILURE,
        TMN_MSG_MIRYO_RESULT_UNKNOWN
        -> {
          felicaMediumTimeoutService.proxyMessage(
              request,
              transactionId,
              enableFelicaCertEnv
          )
        }

        TMN_MSG_WAITING,
        TMN_MSG_WRONG_CARD_ERROR,
        TMN_MSG_PROCESSING_TRANSACTION,
        TMN_MSG_COMPLETE_NORMAL_SETTLE,
        TMN_MSG_INSUFFICIENT_BALANCE,
        TMN_MSG_SEVERAL_SUICA_CARD,
        TMN_MSG_RETAP_WAITING,
        TMN_MSG_UNKNOWN_ERROR,
        TMN_MSG_COMPLETE_NORMAL_CHECK_BAL,
        TMN_MSG_READ_ERROR,
        TMN_MSG_WRITE_ERROR,
        TMN_MSG_INVALID_CARD,
        TMN_MSG_CANCEL,
        TMN_MSG_DIFFERENT_CARD,
        TMN_MSG_COMMON_ERROR,
        TMN_MSG_EXCEEDED_LIMIT_AMOUNT,
        TMN_MSG_EXPIRED_CARD,
        TMN_MSG_LOCKED_MOBILE_SERVICE
        -> {
          felicaShortTimeoutService.proxyMessage(
              request,
              transactionId,
              enableFelicaCertEnv
          )
        }

        TMN_MSG_ONLINE_PROCESSING
        -> {
          felicaLongTimeoutService.proxyMessage(
              request,
              transactionId,
              enableFelicaCertEnv
          )
        }
      }
    } ?: felicaLongTimeoutService.proxyMessage(
            request,
            transactionId,
            enableFelicaCertEnv
        )
  }

  private fun sendProxyMessageToServer(
    connId: String?,
    tmnData: ByteArray,
    transactionId: String,
    displayRequestEvent: OnTmnDisplayRequestEvent?
  ): Worker<SuccessOrFailure<ProxyMessageResponse>> {
    // Deferred, so each subscription builds and sends a new request. connId is null on a
    // transaction's first message, and the packet bytes are sent as a ByteString.
    return Single.defer {
      ProxyMessageRequest.Builder()
          .connection_id(connId)
          .packet_data(tmnData.toByteString())
          .transaction_id(transactionId)
          .build()
          .also {
            // Logs the full packet bytes as hex at debug level.
            Timber.d(
                "TMN Sending packet data to server\n encrypted bytes: " +
                    "${tmnData.toByteString().hex()} connId: $connId transId: $transactionId"
            )
          }
          .run { felicaServiceProxyMessage(this, transactionId, displayRequestEvent?.tmnDisplayMessage) }
          .successOrFailure()
          .observeOn(mainScheduler)
    }.asWorker()
  }

  /**
   * Creates a [TransactionFinished.Failed.NetworkError] describing why the proxy message call failed,
   * using the error of a [ReceivedResponse.Okay.Rejected] response when there is one.
   */
  private fun getProxyMessageResponseFailure(
    miryoData: MiryoData?,
    received: ReceivedResponse<ProxyMessageResponse>
  ): Failed {
    // Only a Rejected response is inspected further. A non-null error gives its text; otherwise a
    // null packet_data gives a fixed message; otherwise the message is a generic rejection. Any
    // other received value counts as a network failure.
    return when (received) {
      is ReceivedResponse.Okay.Rejected -> {
        when (received.response.error) {
          null -> {
            if (received.response.packet_data == null) {
              Timber.d("TMN: sendProxyMessageToServer failure null packet data")
              TransactionFinished.Failed.NetworkError(
                  miryoData,
                  "Null packet data response"
              )
            } else {
              Timber.d("TMN: sendProxyMessageToServer failure unknown")
              TransactionFinished.Failed.NetworkError(miryoData, "Rejected server call")
            }
          }
          else -> {
            val msg = received.response.error.toString()
            Timber.d("TMN: sendProxyMessageToServer failure non-null error - $msg")
            TransactionFinished.Failed.NetworkError(miryoData, msg)
          }
        }
      }
      else -> {
        Timber.d("TMN: sendProxyMessageToServer failure unknown - Network failure")
        TransactionFinished.Failed.NetworkError(miryoData, "Network failure")
      }
    }
  }

  /**
   * Handle success from our felica service server call. The packet data of the response is sent
   * to the card reader; on success we wait for the reader's next data, otherwise the failure is
   * reported to the server.
   */
  private fun handleSuccessSendProxyMessageToServer(
    response: ProxyMessageResponse,
    renderState: SendingProxyMessageToServer
  ): WorkflowAction<TmnTransactionState, TmnTransactionOutput> {
    // The server's packet data is passed to the reader unchanged, as bytes.
    val encryptedBytes = response.packet_data.toByteArray()

    Timber.d(
        "TMN: Sending server response to LCR\n encrypted bytes: ${encryptedBytes.toByteString().hex()}"
    )

    analytics.addEvent(
        TmnCommunicationEvent(
            event = SENDING_READER_DATA.value,
            transactionId = renderState.transactionId,
            connId = renderState.connId
        )
    )

    // The next connId comes from the server's response, not from the state, so later proxy calls
    // use the returned connection. If the reader refuses the data, FAILURE is reported with the
    // old connId.
    return if (cardReaderHelper.sendTmnDataToCardReader(encryptedBytes)) {
      enterStateAndLog(
          TmnTransactionState.ActiveLcrState.WaitingForTmnDataFromLcr(
              connId = response.connection_id,
              transactionId = renderState.transactionId,
              cardReader = renderState.cardReader,
              miryoData = renderState.miryoData,
              displayRequest = renderState.displayRequest
          ),
          NETWORK_SUCCESS
      )
    } else {
      sendFailureTransactionStatusToServer(
          renderState.transactionId,
          renderState.connId,
          TransactionFinished.Failed.CardReaderError(renderState.miryoData)
      )
    }
  }

  /**
   * Merges the data, completion and write notify streams into one worker. Events come through in
   * the order they arrive.
   */
  private fun getTmnWorker(): Worker<TmnEvent> {
    return Observable.mergeArray(
        tmnObservablesHelper.getOnTmnDataToTmnObservable(),
        tmnObservablesHelper.getOnTmnCompletionObservable(),
        tmnObservablesHelper.getOnTmnWriteNotifyObservable()
    ).asWorker()
  }

  /**
   * Starts the card reader for a new transaction and emits the reader with the generated transaction id.
   * @param brandId The brand to start the transaction with
   * @param transactionType The transaction type being started
   * @param amountAuthorized The amount to start the transaction with
   * @param miryoData The miryo data to send to the card reader on start
   */
  private fun getPaymentStarterWorker(
    brandId: CrsTmnBrandId,
    transactionType: TmnTransactionType,
    amountAuthorized: Long,
    miryoData: MiryoData?
  ): Worker<PaymentStarterOutput> {
    // Deferred, so the transaction id, the timing start, the analytics event and the reader start
    // all happen on subscription rather than when render builds the worker.
    return Observable.defer {
      val transactionId = generateTransactionId()

      timings.start()
      timings.event(WORKFLOW_STARTING_PAYMENT_ON_READER)
      analytics.addEvent(
          TmnCommunicationEvent(
              event = STARTING_PAYMENT_ON_READER.value,
              transactionId = transactionId
          )
      )

      val reader = cardReaderHelper.startCardReader(brandId, transactionType, transactionId, amountAuthorized, miryoData)
      // The connection interval and MTU are recorded only when the reader reports a BLE rate.
      reader?.cardReaderInfo?.bleRate?.let {
        timings.params(it.connectionIntervalMillis, it.mtuSize)
      }
      Observable.just(PaymentStarterOutput(reader, transactionId))
    }.asWorker()
  }

  /**
   * Sets transaction state to failed on the server.
   *
   * @param transactionId ID of the transaction to fail
   * @param connId Connection id of the transaction
   * @param tmnResult Appropriate [TransactionFinished.Failed] result
   */
  private fun sendFailureTransactionStatusToServer(
    transactionId: String,
    connId: String?,
    tmnResult: Failed
  ): WorkflowAction<TmnTransactionState, TmnTransactionOutput> {
    Timber.d("TMN: Something went wrong. Entering terminal state.")
    // Enters SendingTransactionStatusToServer with FAILURE and the given result. That result is
    // emitted only after the status call ends, or replaced if the call fails.
    return enterStateAndLog(
        SendingTransactionStatusToServer(
            status = Status.FAILURE,
            transactionFinishedOutput = tmnResult,
            transactionId = transactionId,
            connId = connId
        ),
        NETWORK_FAILURE
    )
  }

  /**
   * Show an error message when we get the wrong state from our event
   * @param state Current state of our workflow
   * @param value Unexpected [TmnEvent].
   * @return Error message as a [String].
   */
  private fun getIllegalStateMessage(
    state: TmnTransactionState,
    value: TmnEvent
  ): String {
    return "Received unsupported event: $value in state: $state"
  }

  private fun enterStateAndLog(
    newState: TmnTransactionState,
    reason: TmnEventValue,
    output: TmnTransactionOutput? = null
  ): WorkflowAction<TmnTransactionState, TmnTransactionOutput> {
    // Builds a message such as "TMN Transaction Workflow State Transition: Idle Reason:
    // NETWORK_SUCCESS" from the new state's class simple name and the reason's name. It logs this
    // message and adds it to analytics before returning the transition.
    val transition = "TMN Transaction Workflow State Transition: ${newState::class.java.simpleName}" +
        " Reason: ${reason.name}"

    Timber.i(transition)
    analytics.addEvent(TmnStateTransitionEvent(transition))
    return WorkflowAction.enterState(newState, output)
  }

  /**
   * Idle and StartingPayment call this without ids, so the default values are logged for them.
   */
  private fun RenderContext<TmnTransactionState, TmnTransactionOutput>.runAndLogAudioWorker(
    brandId: CrsTmnBrandId,
    transactionId: String = "",
    connectionId: String? = null
  ) = runningWorker(audioWorker(brandId)) { audioEvent ->
    Timber.d("TMN: playing audio ${audioEvent.audioRequest}")

    // Each played audio request completes the timings for the transaction and logs the message
    // name. The state is left unchanged.
    timings.complete(transactionId)
    analytics.addEvent(
        TmnCommunicationEvent(
            event = PLAYED_AUDIO_MESSAGE.value,
            transactionId = transactionId,
            connId = connectionId,
            message = audioEvent.audioRequest.name
        )
    )
    WorkflowAction.noAction()
  }

  // Worker that emits when the given active card reader disconnects.
  private inner class ActiveCardReaderDisconnectedWorker constructor(
    private val currentCardReader: CardReader?
  ) : PublisherWorker<TmnEvent>() {
    /**
     * Two disconnect workers count as the same when they watch the same reader, so re-rendering
     * with the same reader keeps the running subscription instead of restarting it.
     */
    override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean {
      return otherWorker is ActiveCardReaderDisconnectedWorker &&
          currentCardReader == otherWorker.currentCardReader
    }

    /**
     * Emits the helper's disconnect events for this reader, buffered. Each emission runs the
     * current state's disconnect handler.
     */
    override fun runPublisher(): Publisher<out TmnEvent> =
      cardReaderHelper.activeCardReaderDisconnectedEvents(currentCardReader)
          .doOnNext { Timber.d("TMN: Active card reader disconnected: $currentCardReader") }
          .toFlowable(BackpressureStrategy.BUFFER)
  }
}
