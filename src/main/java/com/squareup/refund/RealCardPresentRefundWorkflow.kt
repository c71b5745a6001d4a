/*
 * Runs a card-present refund by driving the attached contactless and chip readers and turning
 * their callbacks into a result for the parent workflow. The flow begins in one of two states. If
 * a card is already inserted, it waits for the card to be removed. Otherwise it starts a payment.
 * While the state implements InPayment, render keeps reader listeners registered, and each
 * listener pushes events into readerEventChannel. A worker subscribed to that channel starts the
 * refund on the readers and maps each event to an output, a restart or a retryable error. PIN
 * requests hand off to the pin pad or secure-touch child workflows. Both return to RunningPayment
 * with the same paymentSession, so the payment worker is not restarted.
 */
package com.squareup.refund

import com.squareup.cardreader.CardInfo
import com.squareup.cardreader.CardReaderHubUtils
import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardReaderInfo
import com.squareup.cardreader.EmvApplication
import com.squareup.cardreader.EmvListener
import com.squareup.cardreader.PaymentCompletionListener
import com.squareup.cardreader.PinRequestData
import com.squareup.cardreader.PinRequestListener
import com.squareup.cardreader.dipper.ActiveCardReader
import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.container.PosLayering
import com.squareup.container.PosLayering.CARD_OVER_SHEET
import com.squareup.container.toPosLayer
import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.glyph.GlyphTypeface.Glyph.CIRCLE_CONTACTLESS
import com.squareup.glyph.GlyphTypeface.Glyph.HUD_CHIP_CARD_NOT_USABLE
import com.squareup.payment.tender.SmartCardTender
import com.squareup.pinpad.dialog.PinPadProps
import com.squareup.pinpad.dialog.PinPadWorkflow
import com.squareup.protos.client.bills.CardData
import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.common.Money
import com.squareup.refund.CardPresentRefundEvent.Authorized
import com.squareup.refund.CardPresentRefundEvent.Cancel
import com.squareup.refund.CardPresentRefundEvent.FatalError
import com.squareup.refund.CardPresentRefundEvent.Restart
import com.squareup.refund.CardPresentRefundEvent.RetryableErrorEvent
import com.squareup.refund.CardPresentRefundResult.Canceled
import com.squareup.refund.CardPresentRefundResult.Success
import com.squareup.refund.CardPresentRefundWorkers.EmvInsertRemoveEvent
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RequestingHardwarePin
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RequestingSoftwarePin
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RetryableError
import com.squareup.refund.RealCardPresentRefundWorkflow.State.RunningPayment
import com.squareup.refund.RealCardPresentRefundWorkflow.State.WaitingForCardRemoval
import com.squareup.refund.RefundPinEvent.HardwarePinRequested
import com.squareup.refund.RefundPinEvent.SoftwarePinRequested
import com.squareup.sdk.reader.api.R
import com.squareup.securetouch.CurrentSecureTouchMode
import com.squareup.securetouch.FinishedSecureTouchResult
import com.squareup.securetouch.SecureTouchInput
import com.squareup.securetouch.SecureTouchPinRequestData
import com.squareup.securetouch.SecureTouchResult
import com.squareup.securetouch.SecureTouchWorkflow
import com.squareup.securetouch.SecureTouchWorkflowResultRunner
import com.squareup.text.Formatter
import com.squareup.ui.NfcProcessor
import com.squareup.ui.NfcProcessor.NfcAuthDelegate
import com.squareup.ui.NfcProcessor.NfcErrorHandler
import com.squareup.ui.NfcProcessor.NfcStatusDisplay
import com.squareup.ui.resources.FixedText
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.ResourceCharSequence
import com.squareup.ui.resources.TextModel
import com.squareup.util.Unique
import com.squareup.util.exhaustive
import com.squareup.wavpool.swipe.SwipeEvents

import io.reactivex.BackpressureStrategy

import javax.inject.Inject

import org.reactivestreams.Publisher

import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.WorkflowAction.Companion.noAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.withPersistence
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.rx2.PublisherWorker
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.okio.ByteString
import shadow.timber.log.Timber

/**
 * With the card reader still connected, this workflow takes results from the NFC and EMV card reader and uses them to
 * make a card refund.
 */
internal class RealCardPresentRefundWorkflow @Inject constructor(
  private val moneyFormatter: Formatter<Money>,
  private val nfcProcessor: NfcProcessor,
  private val readerEventChannel: CardPresentRefundEvents,
  private val cardReaderHubUtils: CardReaderHubUtils,
  private val activeCardReader: ActiveCardReader,
  private val workers: CardPresentRefundWorkers,
  private val unique: Unique,
  private val pinpadWorkflow: PinPadWorkflow,
  private val currentSecureTouchMode: CurrentSecureTouchMode,
  private val secureTouchWorkflow: SecureTouchWorkflow,
  private val secureTouchResultRunner: SecureTouchWorkflowResultRunner
) : StatefulWorkflow<CardPresentRefundProps, State, CardPresentRefundResult, Map<PosLayering, Screen<*, *>>>(),
  CardPresentRefundWorkflow {

  /**
   * Builds the worker behind each payment session. Calling startRefundRequestOnReaders inside
   * doOnSubscribe starts the readers only after the event stream is subscribed, so early reader
   * results are not lost. BUFFER keeps every event until the workflow consumes it.
   */
  private fun startContactlessPayment(
    refundMoney: Money
  ): PublisherWorker<CardPresentRefundEvent> =
    object : PublisherWorker<CardPresentRefundEvent>() {
      // Starts the refund on the readers once the reader events are being listened to.
      override fun runPublisher(): Publisher<out CardPresentRefundEvent> =
        readerEventChannel.readerEvents()
            .doOnSubscribe { startRefundRequestOnReaders(refundMoney.amount) }
            .toFlowable(BackpressureStrategy.BUFFER)
    }

  /**
   * The snapshot is ignored. Every start, including a restore, checks the readers afresh and
   * begins with the contactless glyph.
   */
  override fun initialState(
    props: CardPresentRefundProps,
    snapshot: Snapshot?
  ): State = startPaymentOrWaitForCardRemoval(CIRCLE_CONTACTLESS)

  /**
   * Nothing is persisted, so a restored workflow always starts over through initialState.
   */
  override fun snapshotState(state: State): Snapshot = Snapshot.EMPTY

  override fun render(
    props: CardPresentRefundProps,
    state: State,
    context: RenderContext<State, in CardPresentRefundResult>
  ): Map<PosLayering, Screen<*, *>> {
    // RunningPayment, both PIN states and RetryableError implement InPayment, but
    // WaitingForCardRemoval does not. Entering WaitingForCardRemoval therefore stops every worker
    // below and unregisters the listeners. Moving between InPayment states keeps them running,
    // because their keys are unchanged.
    if (state is InPayment) {
      context.runningWorker(workers.teardownWorker(), "cancel-nfc-payment")
      context.runningWorker(
          workers.registerNfcErrorHandlerWorker(nfcErrorHandler(readerEventChannel)),
          "nfc-error-handler"
      )
      context.runningWorker(
          workers.registerNfcAuthDelegateWorker(nfcAuthDelegate(readerEventChannel)),
          "nfc-auth-delegate"
      )
      context.runningWorker(
          workers.registerNfcListenerOverriderWorker(
              paymentCompletionListener(readerEventChannel)
          ), "nfc-listener-delegate"
      )
      context.runningWorker(
          workers.registerEmvListenerLifecycleWorker(emvListener(readerEventChannel, props)),
          "emv-listener"
      )
      // Glyph changes from the reader hub are written into whichever state is current, without
      // changing its session.
      context.runningWorker(cardReaderHubUtils.glyphForAttachedReaders().asWorker(), "glyph-updates") { glyph ->
        updateGlyph(
            glyph
        )
      }
      context.runningWorker(
          workers.registerPinListenerLifeycleWorker(pinRequestListener(readerEventChannel)), "pin-request-listener"
      )
      // A PIN request only switches the rendered child. The start-payment worker keeps the same
      // key, so the reader transaction stays open while the PIN is entered.
      context.runningWorker(readerEventChannel.pinEvents().asWorker(), "pin-events") { pinEvent ->
        when (pinEvent) {
          is SoftwarePinRequested -> requestSoftwarePin(
              pinEvent.cardReaderInfo,
              pinEvent.pinRequestData
          )
          is HardwarePinRequested -> requestHardwarePin(
              pinEvent.cardReaderInfo,
              pinEvent.secureTouchPinRequestData
          )
        }
      }

      // The key includes paymentSession, so any state with a freshly generated session tears down
      // this subscription and subscribes again, which re-sends the refund to the readers. For
      // example, RunningPayment(g, "a") to RequestingSoftwarePin(…, "a") keeps the worker, but
      // RetryableError(g, "b", …) restarts it.
      context.runningWorker(
          startContactlessPayment(props.refundMoney),
          "start-payment: ${state.paymentSession}"
      ) { readerEvent ->
        when (readerEvent) {
          // Just got a successful result
          is Authorized -> finish(
              Success(
                  readerType = readerEvent.readerType,
                  authorizationCode = ByteString.of(*readerEvent.authorizationByteArray)
              )
          )
          // Start over, or wait for the card to be removed first
          is Restart -> startOrRestartPayment(state.glyph)
          // The refund was canceled
          is Cancel -> finish(Canceled)
          // We gave up
          is FatalError -> finish(
              CardPresentRefundResult.Error(
                  messageResources = readerEvent.messageResources
              )
          )
          // We should retry the payment
          is RetryableErrorEvent -> retryableError(readerEvent.messageResources)
        }
      }
    }

    // Each state picks its own screen. Both PIN states render a child workflow instead of the
    // refund card.
    return when (state) {
      is State.RunningPayment -> fromRefundInfo(
          context = context,
          refundInfo = props,
          glyph = state.glyph
      )
      is RetryableError -> fromRetryableError(
          context = context,
          resources = state.messageResources,
          props = props,
          glyph = state.glyph
      )
      is RequestingSoftwarePin -> context.renderChild(
          pinpadWorkflow,
          PinPadProps(
              cardInfo = state.pinRequestData.cardInfo,
              isBackVisible = false,
              isCardVisible = false,
              showIcon = false,
          ), handler = {
            action { nextState = RunningPayment(state.glyph, state.paymentSession) }
          }
      )
      is RequestingHardwarePin -> {
        // Secure-touch events are consumed only while a hardware PIN is being collected.
        context.runningWorker(workers.secureTouchEvents(), "secure-touch-events")
        context.renderChild(
            child = secureTouchWorkflow,
            props = SecureTouchInput(
                pinEntryState = state.secureTouchPinRequestData.pinEntryState,
                secureTouchMode = currentSecureTouchMode.secureTouchMode
            ),
            handler = ::hardwarePinResult
        )
      }
      is WaitingForCardRemoval -> {
        // A second insertion is ignored. Removal goes through startOrRestartPayment, which checks
        // every contactless reader again, so the flow keeps waiting while any card remains
        // inserted.
        context.runningWorker(workers.emvInsertRemoveWorker(), "emv-insert-remove") { insertRemoveEvent ->
          when (insertRemoveEvent) {
            EmvInsertRemoveEvent.Inserted -> noAction()
            EmvInsertRemoveEvent.Removed -> startOrRestartPayment(state.glyph)
          }
        }
        // Shows the remove-card message with a fixed chip glyph. state.glyph is kept unchanged for
        // the payment that starts after removal.
        fromRetryableError(
            context = context,
            resources = CardPresentRefundMessageResources.ofRemoveCard(),
            props = props,
            glyph = HUD_CHIP_CARD_NOT_USABLE
        )
      }
    }
  }

  /**
   * Only emits the result. State is left as is, and the parent decides what happens next.
   */
  private fun finish(
    result: CardPresentRefundResult
  ): WorkflowAction<State, CardPresentRefundResult> = action { setOutput(result) }

  private fun retryableError(
    messageResources: CardPresentRefundMessageResources
  ): WorkflowAction<State, CardPresentRefundResult> = action {
    // Reads the glyph from the state current when the action runs, so a glyph update that arrived
    // earlier is kept. The new session forces the start-payment worker to restart.
    nextState = RetryableError(nextState.glyph, unique.generate(), messageResources)
  }

  private fun updateGlyph(
    glyph: Glyph
  ): WorkflowAction<State, CardPresentRefundResult> = action {
    // Covers every State subclass and copies only the glyph. Keeping paymentSession prevents a
    // glyph change from restarting the payment.
    nextState = when (val state = nextState) {
      is WaitingForCardRemoval -> state.copy(glyph = glyph)
      is State.RunningPayment -> state.copy(glyph = glyph)
      is RequestingSoftwarePin -> state.copy(glyph = glyph)
      is RequestingHardwarePin -> state.copy(glyph = glyph)
      is RetryableError -> state.copy(glyph = glyph)
    }
  }

  private fun startOrRestartPayment(glyph: Glyph): WorkflowAction<State, CardPresentRefundResult> = action {
    nextState = startPaymentOrWaitForCardRemoval(glyph)
  }

  /**
   * Shared by the initial state, reader restarts and card removal. Each call generates a new
   * session, so whichever state it returns starts a fresh reader request once it is in payment.
   */
  private fun startPaymentOrWaitForCardRemoval(glyph: Glyph): State {
    return if (cardReaderHubUtils.isCardInsertedOnAnyContactlessReader()) {
      WaitingForCardRemoval(glyph, unique.generate())
    } else {
      State.RunningPayment(glyph, unique.generate())
    }
  }

  private fun requestSoftwarePin(
    cardReaderInfo: CardReaderInfo,
    pinRequestData: PinRequestData
  ): WorkflowAction<State, CardPresentRefundResult> = action {
    // Makes the reader that asked for the PIN the active one. onAccountSelectionRequired also
    // works through activeCardReader.
    activeCardReader.setActiveCardReader(cardReaderInfo.cardReaderId)
    // Glyph and session are carried over, so leaving the pin pad can resume the same transaction.
    nextState = RequestingSoftwarePin(
        pinRequestData = pinRequestData,
        glyph = nextState.glyph,
        paymentSession = nextState.paymentSession
    )
  }

  private fun requestHardwarePin(
    cardReaderInfo: CardReaderInfo,
    secureTouchPinRequestData: SecureTouchPinRequestData
  ): WorkflowAction<State, CardPresentRefundResult> = action {
    // As with the software PIN, the requesting reader becomes active before the secure-touch child
    // is shown.
    activeCardReader.setActiveCardReader(cardReaderInfo.cardReaderId)
    nextState = RequestingHardwarePin(
        secureTouchPinRequestData = secureTouchPinRequestData,
        glyph = nextState.glyph,
        paymentSession = nextState.paymentSession
    )
  }

  private fun hardwarePinResult(
    secureTouchResult: SecureTouchResult
  ): WorkflowAction<State, CardPresentRefundResult> = action {
    // Every result goes to the runner first, before any state change or output.
    secureTouchResultRunner.onResult(secureTouchResult)

    // Only finished results are acted on. Any other result leaves the state unchanged, so the
    // secure-touch child keeps rendering.
    when (secureTouchResult) {
      is FinishedSecureTouchResult -> {
        when (secureTouchResult) {
          FinishedSecureTouchResult.Completed -> {
            // Returns to the payment with the same session, so the existing reader subscription
            // continues.
            nextState = RunningPayment(nextState.glyph, nextState.paymentSession)
          }
          // A failed secure-touch PIN ends the refund with the fatal error message instead of
          // retrying.
          FinishedSecureTouchResult.Failed -> {
            setOutput(CardPresentRefundResult.Error(
                messageResources = CardPresentRefundMessageResources.fatalError()))
          }
          FinishedSecureTouchResult.Cancelled -> {
            setOutput(Canceled)
          }
        }.exhaustive
      }
    }
  }

  private fun fromRefundInfo(
    context: RenderContext<State, in CardPresentRefundResult>,
    refundInfo: CardPresentRefundProps,
    glyph: Glyph
  ): Map<PosLayering, Screen<*, *>> {
    // The title fills the brand and last_four placeholders from props. The screen is placed on the
    // card-over-sheet layer.
    return CardPresentRefundScreen(
        glyph = glyph,
        message = PhraseModel(R.string.refund_tap_dip_title)
            .with("brand", refundInfo.cardBrand)
            .with("last_four", refundInfo.cardLastFour),
        subtitle = ResourceCharSequence(R.string.refund_tap_dip_message),
        amount = formatTotalAsRefund(refundInfo.refundMoney),
        helpTextMessage = formatTotal(refundInfo.refundMoney),
        cancelHandler = { context.actionSink.send(finish(Canceled)) }
      ).asLegacyScreen()
      .toPosLayer(CARD_OVER_SHEET)
      .withPersistence(false)
  }

  private fun fromRetryableError(
    context: RenderContext<State, in CardPresentRefundResult>,
    resources: CardPresentRefundMessageResources,
    props: CardPresentRefundProps,
    glyph: Glyph
  ): Map<PosLayering, Screen<*, *>> {
    // A messageId of 0 means the resources have no secondary line, so a blank fixed text is used
    // instead of a resource lookup.
    val secondaryMessage = if (resources.messageId != 0) {
      ResourceCharSequence(resources.messageId)
    } else {
      FixedText("")
    }

    return CardPresentRefundScreen(
        glyph = glyph,
        message = ResourceCharSequence(resources.titleId),
        subtitle = secondaryMessage,
        amount = formatTotalAsRefund(props.refundMoney),
        helpTextMessage = formatTotal(props.refundMoney),
        cancelHandler = { context.actionSink.send(finish(Canceled)) }
      ).asLegacyScreen()
      .toPosLayer(CARD_OVER_SHEET)
      .withPersistence(false)
  }

  /**
   * The amount appears twice: wrapped in the refund phrase for the amount field, and as plain
   * formatted money for the help text.
   */
  private fun formatTotalAsRefund(total: Money): TextModel<CharSequence> =
    PhraseModel(R.string.refund_amount).with("amount", formatTotal(total))

  private fun formatTotal(total: Money): TextModel<CharSequence> =
    FixedText(moneyFormatter.format(total))

  /**
   * Trigger refund request, notifying [readerEventChannel] of events.
   * @param amount Amount of the refund, in the smallest denomination of its currency
   * @return false if we couldn't start the request, otherwise true. True doesn't mean we found a
   * card reader, for that we should see a result on [CardPresentRefundEvents.onReaderResult]
   */
  private fun startRefundRequestOnReaders(amount: Long): Boolean =
    nfcProcessor.startRefundOnAllContactlessReadersWithAmount(amount,
        restartingMonitor(readerEventChannel, amount))

  /**
   * Create a monitor for the given [handler] and [amount] of a refund. Restarts the refund
   * request when a reader is added or times out.
   */
  private fun restartingMonitor(
    handler: CardPresentRefundEvents,
    amount: Long
  ): NfcStatusDisplay =
    object : NfcStatusDisplay {
      // When a reader is added, the refund is re-sent to all contactless readers with this same
      // monitor, so later additions and timeouts are handled too. If that start returns false, a
      // FatalError with its default resources is reported.
      override fun contactlessReaderAdded(cardReaderId: CardReaderId) {
        if (!restartRefundRequestOnReaders(nfcProcessor, amount, this)) {
          handler.onReaderResult(FatalError())
        }
      }

      // Removal and ready callbacks need no action for a refund.
      override fun contactlessReaderRemoved(cardReaderId: CardReaderId) {}

      override fun contactlessReaderReadyForPayment(cardReaderId: CardReaderId) {}

      // A timed-out reader gets the request re-sent. If re-sending fails, the refund ends with
      // explicit fatal error resources.
      override fun contactlessReaderTimedOut(cardReaderId: CardReaderId) {

        if (!restartRefundRequestOnReaders(nfcProcessor, amount, this)) {
          handler.onReaderResult(
              FatalError(
                  CardPresentRefundMessageResources
                      .fatalError()
              )
          )
        }
      }
    }

  /**
   * Starts a refund request on all contactless readers.
   */
  private fun restartRefundRequestOnReaders(
    nfcProcessor: NfcProcessor,
    amount: Long,
    nfcStatusDisplay: NfcStatusDisplay
  ): Boolean =
    nfcProcessor.startRefundOnAllContactlessReadersWithAmount(amount, nfcStatusDisplay)

  /**
   * The handler wrappers forward reader callbacks into the shared event channel read by the render
   * workers.
   */
  private fun nfcAuthDelegate(handler: CardPresentRefundEvents): NfcAuthDelegate {
    return NfcAuthDelegateFor(handler)
  }

  private fun nfcErrorHandler(handler: CardPresentRefundEvents): NfcErrorHandler {
    return NfcErrorHandlerFor(handler)
  }

  private fun paymentCompletionListener(handler: CardPresentRefundEvents): PaymentCompletionListener {
    return PaymentCompletionListenerFor(handler)
  }

  private fun emvListener(
    handler: CardPresentRefundEvents,
    refundInfo: CardPresentRefundProps
  ): EmvListener {
    return object : EmvListener {
      /**
       * A card error and a card removal during payment both become Restart. Render maps Restart to
       * startOrRestartPayment, which waits for removal if a card is still inserted.
       */
      override fun onCardError() {
        handler.onReaderResult(Restart)
      }

      override fun onCardRemovedDuringPayment() {
        handler.onReaderResult(Restart)
      }

      override fun onSigRequested() {}

      override fun onAccountSelectionRequired(
        accountTypes: MutableList<CrPaymentAccountType>,
        languagePrefs: MutableList<String>,
        applicationId: String?
      ) {
        // Converts the account type from props. When the conversion yields the default type, a
        // warning is logged and that default is still selected.
        val accountType = SmartCardTender.cardreaderAccountTypeOrDefault(refundInfo.accountType)
        if (accountType == CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEFAULT) {
          Timber.w("Account selection required: Falling back to default account type.")
        }
        // The safe call means nothing is selected when there is no active reader.
        activeCardReader.activeCardReader?.selectAccountType(accountType)
      }

      override fun sendAuthorization(
        encryptedCardData: ByteArray,
        cardPresenceRequired: Boolean,
        cardInfo: CardInfo
      ) {
        // The encrypted card data becomes the authorization bytes, and the reader type is always
        // reported as R12. Render copies the bytes into a ByteString for the Success result.
        handler.onReaderResult(
            Authorized(
                readerType = CardData.ReaderType.R12,
                authorizationByteArray = encryptedCardData
            )
        )
      }

      /**
       * Application listing, fallback swipes and cardholder names do not affect this refund flow,
       * so these callbacks do nothing.
       */
      override fun onListApplications(applications: Array<EmvApplication>) {}
      override fun onMagFallbackSwipeFailed(failedSwipe: SwipeEvents.FailedSwipe) {}
      override fun onMagFallbackSwipeSuccess(
        fallbackType: CardTender.Card.ChipCardFallbackIndicator,
        swipe: SwipeEvents.SuccessfulSwipe
      ) {
      }

      override fun onSwipeForFallback(fallbackType: CardTender.Card.ChipCardFallbackIndicator) {}
      override fun onUseChipCardDuringFallback() {}
      override fun onCardholderNameReceived(cardName: CardInfo) {}
    }
  }

  private fun pinRequestListener(handler: CardPresentRefundEvents): PinRequestListener {
    return PinRequestListenerFor(handler)
  }

  /**
   * Every state carries the current glyph and a paymentSession id. Changing the id is what
   * restarts the reader request.
   */
  sealed class State {
    /**
     * The icon shown on the refund screen, kept current by updateGlyph.
     */
    abstract val glyph: Glyph
    /**
     * The unique id in the start-payment worker key. A new value means a new reader request.
     */
    abstract val paymentSession: String

    /**
     * Not InPayment, so the reader listeners and the payment worker are stopped until the card is
     * removed.
     */
    data class WaitingForCardRemoval(
      override val glyph: Glyph,
      override val paymentSession: String
    ) : State()

    /**
     * The plain tap or dip screen, shown while the reader request is active.
     */
    data class RunningPayment(
      override val glyph: Glyph,
      override val paymentSession: String
    ) : State(), InPayment

    /**
     * Holds the reader's PIN request data, whose card info is shown on the pin pad.
     */
    data class RequestingSoftwarePin(
      val pinRequestData: PinRequestData,
      override val glyph: Glyph,
      override val paymentSession: String
    ) : State(), InPayment

    /**
     * Holds the PIN entry state passed to the secure-touch child.
     */
    data class RequestingHardwarePin(
      val secureTouchPinRequestData: SecureTouchPinRequestData,
      override val glyph: Glyph,
      override val paymentSession: String
    ) : State(), InPayment

    /**
     * Stays InPayment with a fresh session, so the readers are asked again while the error message
     * is shown.
     */
    data class RetryableError(
      override val glyph: Glyph,
      override val paymentSession: String,
      val messageResources: CardPresentRefundMessageResources
    ) : State(), InPayment
  }

  /** Marks the states in which the reader workers of the payment keep running. */
  interface InPayment
}
