/*
 * Drives the tender step of checkout as a state machine. initialState starts in buyer checkout, in
 * payment method selection, or in a state restored from a snapshot. render hands each
 * TenderPaymentWorkflowState to one child workflow, and the handle methods turn each child's
 * output into either a new state or a TenderPaymentOutput for the parent. During selection and
 * manual card entry a reader child also runs, so a swipe, dip, tap or card failure can end the
 * step from either screen. Reader toasts travel in the state and are shown once by a worker that
 * then clears them, while a lifecycle worker keeps the passcode timer off for as long as this
 * workflow runs.
 */
package com.squareup.tenderpayment

import android.os.Parcel
import com.squareup.api.ApiTransactionState
import com.squareup.buyercheckout.BuyerCheckoutSettings
import com.squareup.buyercheckout.BuyerCheckoutWorkflow
import com.squareup.buyerterminalcheckout.BuyerTerminalCheckoutProps
import com.squareup.buyerterminalcheckout.BuyerTerminalCheckoutWorkflow
import com.squareup.cardreader.CardReaderHubUtils
import com.squareup.cardreader.DippedCardTracker
import com.squareup.checkoutflow.PaymentProcessingEventSink
import com.squareup.checkoutflow.cash.PayCashProps
import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryOutput
import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryProps
import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryWorkflow
import com.squareup.checkoutflow.core.selectpaymentmethod.NfcState
import com.squareup.checkoutflow.core.selectpaymentmethod.RestartSelectMethodWorkflowData
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodV2Workflow
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodProps
import com.squareup.checkoutflow.legacycash.LegacyCashOutput
import com.squareup.checkoutflow.legacycash.LegacyCashWorkflow
import com.squareup.checkoutflow.orderbillpaymentfork.PaymentProcessDecider
import com.squareup.checkoutflow.payother.PayOtherInput
import com.squareup.checkoutflow.payother.PayOtherOutput
import com.squareup.checkoutflow.payother.PayOtherWorkflow
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionMap
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionResult
import com.squareup.comms.protos.common.TenderType
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import com.squareup.container.toSnapshot
import com.squareup.hudtoaster.HudToaster
import com.squareup.payment.CardOptionEnabled
import com.squareup.payment.OfflineModeMonitor
import com.squareup.payment.PaymentHudToaster
import com.squareup.payment.SwedishRounding
import com.squareup.payment.TenderInEdit
import com.squareup.payment.Transaction
import com.squareup.permissions.PasscodeEmployeeManagement
import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.client.bills.Cart
import com.squareup.sdk.reader.api.R
import com.squareup.server.account.status.OtherTenderType
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.swipe.SwipeValidator
import com.squareup.tutorialv2.TutorialCore
import com.squareup.ui.cardreader.HudToasts
import com.squareup.ui.main.errors.CardFailed
import com.squareup.ui.main.errors.PaymentEvent
import com.squareup.ui.main.errors.ReportReaderIssue
import com.squareup.ui.main.errors.TakeDipPayment
import com.squareup.ui.main.errors.TakeSwipePayment
import com.squareup.ui.main.errors.TakeTapPayment
import com.squareup.x2.MaybeX2SellerScreenRunner
import io.reactivex.subjects.SingleSubject
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.asFlow
import javax.inject.Inject
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.TypedWorker
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.runningWorker

/**
 * Props carry the amounts, the order and the tender config, and state is the current child step.
 * The rendering maps each PosLayering to a legacy screen. Branches whose child returns a single
 * screen wrap it in the CARD layer, and the other branches return the child's map as it is.
 */
class TenderPaymentWorkflow @Inject constructor(
  private val apiTransactionState: ApiTransactionState,
  private val settings: AccountStatusSettings,
  private val offlineModeMonitor: OfflineModeMonitor,
  private val connectivityMonitor: ConnectivityMonitor,
  private val cardReaderHubUtils: CardReaderHubUtils,
  private val features: Features,
  private val tenderOptionMap: TenderOptionMap,
  private val buyerCheckoutWorkflow: BuyerCheckoutWorkflow,
  private val selectMethodWorkflow: SelectMethodV2Workflow,
  private val payOtherWorkflow: PayOtherWorkflow,
  private val payCashWorkflow: LegacyCashWorkflow,
  passcodeEmployeeManagement: PasscodeEmployeeManagement,
  private val buyerTerminalCheckoutWorkflow: BuyerTerminalCheckoutWorkflow,
  private val manualCardEntry: ManualCardEntryWorkflow,
  internal val paymentProcessingEventSink: PaymentProcessingEventSink,
  private val readerTenderPaymentWorkflow: ReaderTenderPaymentWorkflow,
  internal val completer: TenderCompleter,
  internal val tenderInEdit: TenderInEdit,
  internal val swipeValidator: SwipeValidator,
  private val dippedCardTracker: DippedCardTracker,
  private val x2SellerScreenRunner: MaybeX2SellerScreenRunner,
  private val transaction: Transaction,
  private val tutorialCore: TutorialCore,
  private val changeHudToaster: ChangeHudToaster,
  private val cardOnFileSummaryFactory: CardOnFileSummaryFactory,
  private val hudToaster: HudToaster,
  private val paymentHudToaster: PaymentHudToaster,
  internal val paymentProcessDecider: PaymentProcessDecider
) : StatefulWorkflow<TenderPaymentProps, TenderPaymentWorkflowState, TenderPaymentOutput,
    Map<PosLayering, Screen<*, *>>>(), TenderPaymentV2Workflow {

  // Built once per workflow instance, so runningWorker sees the same worker on every render and
  // keeps it alive rather than restarting it. The employee-management dependency is used only
  // here, so the constructor keeps it as a plain parameter.
  private val lifecycleWorker =
      TenderPaymentLifecycleWorker(passcodeEmployeeManagement)

  // Resumes from a non-empty snapshot when there is one. Otherwise it picks the first step from
  // props: buyer checkout when shouldEnterBuyerCheckout allows it, else selection with fresh
  // restart data and no pending toast.
  override fun initialState(
    props: TenderPaymentProps,
    snapshot: Snapshot?
  ): TenderPaymentWorkflowState {
    // A null snapshot, or one with zero bytes, yields null here, so the fresh-start branch below
    // is taken.
    val restoredState = snapshot?.bytes()
        ?.takeIf { it.size() > 0 }
        ?.let { bytes ->
          val parcel = Parcel.obtain()
          val byteArray = bytes.toByteArray()
          // The bytes are copied into a pooled Parcel. unmarshall leaves the read position at the
          // end of the data, so the position is rewound to 0 before reading; without that,
          // readParcelable would find nothing to read.
          parcel.unmarshall(byteArray, 0, byteArray.size)
          parcel.setDataPosition(0)
          // The parcelable's class is resolved with the class loader of Snapshot. A null result
          // fails the non-null assertion instead of quietly starting over.
          val parcelable =
              parcel.readParcelable<TenderPaymentWorkflowState>(Snapshot::class.java.classLoader)!!
          // The Parcel comes from a shared pool, so it goes back to the pool once the state has
          // been read out.
          parcel.recycle()
          parcelable
        }
    // A restored tender option state is not resumed; the flow starts over instead.
    return restoredState
        .takeUnless { state ->
          state is TenderPaymentWorkflowState.InTenderOption
        } ?: if (shouldEnterBuyerCheckout(props)) {
      // Example: startAtStep PAYMENT_PROMPT gives BuyerCheckoutSettings(true), and any other step
      // gives BuyerCheckoutSettings(false).
      val shouldStartWithPaymentPrompt =
          props.tenderConfig.startAtStep == TenderPaymentConfig.StartAtStep.PAYMENT_PROMPT
      TenderPaymentWorkflowState.InBuyerCheckout(BuyerCheckoutSettings(shouldStartWithPaymentPrompt))
    } else {
      TenderPaymentWorkflowState.InSelectMethod(RestartSelectMethodWorkflowData(false), ReaderToastData(
          ToastDataType.NONE
      ))
    }
  }

  // The opt-in is needed for typeOf in the toast worker below. Each render keeps the lifecycle
  // worker running and then picks exactly one branch by state subtype. Each child's output
  // callback returns an action built by the handlers further down.
  @OptIn(ExperimentalStdlibApi::class)
  override fun render(
    props: TenderPaymentProps,
    state: TenderPaymentWorkflowState,
    context: RenderContext<TenderPaymentWorkflowState, TenderPaymentOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // The same key and the same worker instance on every render keep a single running instance. So
    // onStarted fires once when this workflow starts rendering, and onStopped fires when it stops.
    context.runningWorker(
        lifecycleWorker,
        LIFECYCLE_WORKER
    )

    return when (state) {
      is TenderPaymentWorkflowState.InBuyerCheckout -> {
        // Buyer checkout reports TenderPaymentOutput directly. ShowSelectMethod moves to
        // selection, and any other output is passed up to the parent.
        context.renderChild(buyerCheckoutWorkflow, state.input) { output ->
          handleBuyerCheckoutResult(output)
        }.takeIf { it != null }
            ?.let {
              // The child screen is placed in the CARD layer; if no rendering comes back, an empty
              // layer map is returned.
              toPosLayer(
                  it, PosLayering.CARD
              )
            }
            ?: emptyMap()
      }
      is TenderPaymentWorkflowState.InSelectMethod -> {
        // Runs its side effect once on entering selection, offering any available change toast. It
        // runs again only after the flow leaves this state and comes back.
        context.runningWorker(
            startCheckoutSideEffect,
            SELECT_METHOD_START_SIDE_EFFECT_WORKER
        )
        if (state.readerToastData.type != ToastDataType.NONE) {
          // A flow built from an empty suspend block emits Unit exactly once. So updateToast runs
          // once, shows the toast and sets the type to NONE, after which the next render skips
          // this block and the worker stops.
          val toastClearingWorker = TypedWorker(typeOf<Unit>(), suspend { }.asFlow())
          context.runningWorker(toastClearingWorker,
              TOAST_CLEARING_WORKER
          ) { updateToast(state) }
        }

        // The reader child is rendered first because its current readerState, with capabilities
        // and NFC state, feeds the select-method props. Its payment events can also end the step
        // while the selection screen is up.
        val paymentInput = context.renderChild(
            readerTenderPaymentWorkflow,
            Unit
        ) { action -> handlePaymentInput(action, props, state) }

        // Only the selection child's rendering is returned; the reader child adds no screen here.
        context.renderChild(
              selectMethodWorkflow,
              defaultSelectMethodStartArgs(
                  props,
                  state.restartSelectMethodWorkflowData,
                  paymentInput.readerState.connectedReaderCapabilities,
                  paymentInput.readerState.nfcState
              )
          ) { output ->
            handleSelectMethodResult(props, state, output, paymentInput)
          }
      }
      is TenderPaymentWorkflowState.InPayOther -> {
        // Recording a payment emits it upward, and cancelling returns to selection with the same
        // restart data this state was entered with.
        context.renderChild(payOtherWorkflow, state.input) { output ->
          handlePayOtherResult(state.input, output, state.restartSelectMethodWorkflowData)
        }
      }
      is TenderPaymentWorkflowState.InTenderOption -> {
        // The key chosen during selection looks up which tender-option workflow runs. initialState
        // never resumes this state from a snapshot.
        context.renderChild(tenderOptionMap.getTenderOption(state.key).workflow, state.input) {
          output ->
          handleTenderOptionResult(output)
        }
      }
      TenderPaymentWorkflowState.InCustomCash -> {
        // The amount remaining is read from props on every render, so a change in amountRemaining
        // reaches the cash child.
        val arguments = PayCashProps(
            props.amountRemaining,
            props.order.orderIdentifier()
        )
        // This child's rendering goes through asLegacyScreen before layering, unlike the children
        // whose renderings are returned directly.
        context.renderChild(payCashWorkflow, arguments) { output ->
          handleCustomCashOutput(output)
        }.asLegacyScreen()
        .let {
          toPosLayer(
              it, PosLayering.CARD
          )
        }
      }
      is TenderPaymentWorkflowState.InPayTerminalApi -> {
        // Whatever the terminal checkout child outputs, the flow returns to selection with a
        // cleared toast.
        context.renderChild(
            buyerTerminalCheckoutWorkflow,
            BuyerTerminalCheckoutProps(
                state.cart,
                state.deviceId
            )
        ) {
          exitInPayTerminalApi()
        }
      }
      is TenderPaymentWorkflowState.InManualCardEntry -> {
        // Manual entry also renders the reader child, so a swipe, dip or tap while a card number
        // is being typed still ends the step through handlePaymentInput.
        val paymentInput = context.renderChild(
            readerTenderPaymentWorkflow,
            Unit
        ) { action -> handlePaymentInput(action, props, state) }

        // The last two flags tell manual entry whether the connected reader's capability set
        // contains SUPPORTS_DIP_AND_HAS_SS and SUPPORTS_TAP_AND_HAS_SS, in that order. The boolean
        // before them is always passed as true.
        context.renderChild(
            manualCardEntry,
            ManualCardEntryProps(
                props.amountRemaining,
                settings.userSettings.countryCode,
                true,
                paymentInput.readerState.connectedReaderCapabilities
                    .contains(
                        CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_DIP_AND_HAS_SS
                    ),
                paymentInput.readerState.connectedReaderCapabilities
                    .contains(
                        CardReaderHubUtils.ConnectedReaderCapabilities.SUPPORTS_TAP_AND_HAS_SS
                    )
            )
        ) { output -> handleManualCardEntryOutput(output, state.restartSelectMethodWorkflowData) }
            .asLegacyScreen()
            .let {
              toPosLayer(
                  it, PosLayering.CARD
              )
            }
      }
    }
  }

  // Held in a property so runningWorker sees a stable worker across renders. It emits nothing, so
  // it never produces an action.
  private val startCheckoutSideEffect: Worker<Nothing> =
      Worker.createSideEffect {
        changeHudToaster.toastIfAvailable()
      }

  // initialState reads snapshots back by unmarshalling a Parcel and reading a single
  // TenderPaymentWorkflowState parcelable, so the encoding written here must stay readable that
  // way.
  override fun snapshotState(state: TenderPaymentWorkflowState): Snapshot {
    return state.toSnapshot()
  }

  // Shows the HUD toast that matches the pending type, then returns an action that keeps the
  // restart data and sets the type to NONE, which stops the clearing worker. A type with no branch
  // here shows nothing but is still cleared.
  private fun updateToast(state: TenderPaymentWorkflowState.InSelectMethod):
      WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    when (state.readerToastData.type) {
      ToastDataType.CONTACTLESS_REENABLED -> hudToaster.toastShortHud(
          R.id.CIRCLE_CONTACTLESS,
          R.string.contactless_ready_title,
          0
      )
      ToastDataType.SWIPE_STRAIGHT -> hudToaster.toastShortHud(HudToasts.SWIPE_FAILED_SWIPE_STRAIGHT)
      ToastDataType.TRY_AGAIN -> hudToaster.toastShortHud(HudToasts.SWIPE_FAILED_TRY_AGAIN)
      ToastDataType.REMOVE_CHIP_CARD -> hudToaster.toastShortHud(
          HudToasts.MUST_REMOVE_CARD)
      // Out-of-range toasts read the current transaction. The gift card variant instead reads the
      // configured gift card transaction minimum.
      ToastDataType.PAYMENT_OUT_OF_RANGE -> paymentHudToaster.toastPaymentOutOfRange(transaction)
      ToastDataType.PAYMENT_OUT_OF_RANGE_GIFT_CARD -> paymentHudToaster.toastOutOfRangeGiftCard(
          settings.giftCardSettings.giftCardTransactionMinimum)
      else -> Unit
    }
    return action("") {
      nextState = TenderPaymentWorkflowState.InSelectMethod(
          state.restartSelectMethodWorkflowData,
          ReaderToastData(ToastDataType.NONE)
      )
    }
  }

  // Called from both selection and manual entry, so it accepts any state that holds reader toast
  // data. Each payment event type maps to its own action. NFC status changes need no action,
  // because every render reads nfcState straight from the reader child's rendering.
  private fun handlePaymentInput(
    action: PaymentInputHandlerOutput,
    props: TenderPaymentProps,
    state: TenderPaymentWorkflowState.HoldsReaderToastData
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    return when (action) {
      is PaymentInputHandlerOutput.PaymentEventReceived -> {
        when (val paymentEvent: PaymentEvent = action.paymentEvent) {
          is TakeSwipePayment -> takeSwipePayment(paymentEvent, state, props)
          is TakeDipPayment -> takeDipPayment(paymentEvent, props.hasSplitTenderBillPayment)
          is TakeTapPayment -> takeTapPayment(paymentEvent)
          is ReportReaderIssue -> reportReaderIssue(paymentEvent)
          is CardFailed -> cardFailed(paymentEvent, state)
        }
      }
      is PaymentInputHandlerOutput.NfcStatusChanged -> WorkflowAction.noAction()
    }
  }

  // Cancel restarts selection with fresh restart data and no toast, and each of the other three
  // results ends this workflow with its matching output.
  private fun handleTenderOptionResult(result: TenderOptionResult):
      WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    return when (result) {
      TenderOptionResult.Canceled -> {
        enterSelectMethod(TenderPaymentWorkflowState.InSelectMethod(RestartSelectMethodWorkflowData(false), ReaderToastData(
            ToastDataType.NONE
        )))
      }
      TenderOptionResult.Finished.Successful -> {
        emitOutput(TenderPaymentOutput.SuccessfullyComplete)
      }
      TenderOptionResult.Finished.Unsuccessful -> {
        emitOutput(TenderPaymentOutput.UnsuccessfullyComplete)
      }
      TenderOptionResult.DoNothing -> {
        emitOutput(TenderPaymentOutput.DoNothing)
      }
    }
  }

  private fun handleSelectMethodResult(
    props: TenderPaymentProps,
    state: TenderPaymentWorkflowState.InSelectMethod,
    output: SelectPaymentMethodOutput,
    paymentInput: ReaderPayment
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    // Every exit from selection is posted to the tutorial together with the output. The message
    // gains a suffix when the card option should be enabled for the current amount.
    tutorialCore.post(
        "Leaving SelectMethodScreen" + if (transaction.cardOptionShouldBeEnabled()) ", card amount in range" else "",
        output
    )

    changeHudToaster.toastIfAvailable()

    // Outputs are matched in order by type. Any output without its own branch is converted by
    // fromSelectPaymentMethodOutput and emitted.
    return when {
      output is SelectPaymentMethodOutput.TenderOptionSelected -> {
        val order = props.order
        val billAmount = props.billAmount
        val tip = props.tip
        // The cart is built from bill amount and tip, plus the Swedish rounding difference of the
        // bill payment's unbounded remaining amount when a bill payment exists, or null when none
        // does. It is built before the action because the tender option input needs it.
        val cart = order.getCartProto(
            billAmount, tip,
            props.billPayment?.let {
              SwedishRounding.getDifference(it.unboundedRemainingAmountDue)
            }, props.hasTicket,
            true
        )
        action("") {
          nextState = TenderPaymentWorkflowState.InTenderOption(
              output.key,
              output.toTenderOptionInput(props.amountRemaining, cart)
          )
        }
      }
      output is SelectPaymentMethodOutput.PayOther -> {
        val tender = output.tender
        when (tender.tender_type) {
          // Only LEGACY_OTHER tenders are handled here; every other tender type throws.
          TenderSettingsManager.LEGACY_OTHER -> {
            // Exactly one configured other tender type must match the selected tender.
            val otherTenderType: OtherTenderType = (if (settings.paymentSettings.otherTenderOptions.filter { it.tender_type == tender.legacy_other_tender_type_id }.size == 1) {
              // With zero or two matching options, the count check fails and the null leads to the
              // throw. With exactly one, find returns it.
              settings.paymentSettings.otherTenderOptions.find { it.tender_type == tender.legacy_other_tender_type_id }
            } else {
              null
            }) ?: throw IllegalStateException("Cannot return OtherTenderType for ${tender.tender_type}")
            // Other tenders that accept tips end this workflow with a third-party card record.
            // Those that do not open the pay-other screen with the remaining amount.
            if (otherTenderType.accepts_tips!!) {
              emitOutput(
                  TenderPaymentOutput.RecordThirdPartyCardPayment(otherTenderType)
              )
            } else {
              // The seller screen runner is told an OTHER tender is being configured before the
              // state change is returned.
              x2SellerScreenRunner.configuringTender(TenderType.OTHER)
              action("") {
                nextState = TenderPaymentWorkflowState.InPayOther(
                    PayOtherInput(output.tender, props.amountRemaining),
                    RestartSelectMethodWorkflowData(false)
                )
              }
            }
          }
          else -> {
            throw IllegalStateException("Cannot return OtherTenderType for ${tender.tender_type}")
          }
        }
      }
      output is SelectPaymentMethodOutput.PayCashCustomAmount -> enterCustomCash()
      // Re-enabling contactless leaves the state unchanged. The reader child is asked to re-enable
      // from inside the action, so this happens only when the action is applied.
      output is SelectPaymentMethodOutput.ReenableContactless -> {
        action("") {
          paymentInput.reenableContactless()
        }
      }
      output is SelectPaymentMethodOutput.PayContactless -> {
        when {
          // When a dipped card must be reinserted, contactless is refused. Selection re-renders
          // with a REMOVE_CHIP_CARD toast, which the clearing worker shows once.
          dippedCardTracker.mustReinsertDippedCard() -> action("") {
            nextState = TenderPaymentWorkflowState.InSelectMethod(
                state.restartSelectMethodWorkflowData,
                ReaderToastData(ToastDataType.REMOVE_CHIP_CARD)
            )
          }
          else -> {
            // For split tender bill payments, the smart card tender being edited is marked
            // CONTACTLESS. This runs when the output is handled, before the action that hands
            // control to the parent.
            if (props.hasSplitTenderBillPayment) {
              tenderInEdit.requireSmartCardTender()
                  .setSmartCardEntryMethod(CardTender.Card.EntryMethod.CONTACTLESS)
            }
            action("") {
              setOutput(TenderPaymentOutput.PayContactless)
            }
          }
        }
      }
      output is SelectPaymentMethodOutput.PayTerminalApi -> {
        // The cart for the terminal comes from the live transaction rather than from props, and
        // the device id comes from the selection output.
        sendToTerminalApi(transaction.order.cartProtoForTerminalApi, output.deviceId)
      }
      output is SelectPaymentMethodOutput.SpecificCardOnFile -> {
        // The change toast is offered a second time here, after the call at the top of this
        // method.
        changeHudToaster.toastIfAvailable()
        emitOutput(TenderPaymentOutput.fromSelectPaymentMethodOutput(output))
      }
      output is SelectPaymentMethodOutput.ManualCardEntry -> {
        // Manual entry carries the restart data, which is reused when entry is exited, and the
        // pending toast data, which the reader handlers there can read.
        action("") {
          nextState = TenderPaymentWorkflowState.InManualCardEntry(
              state.restartSelectMethodWorkflowData,
              state.readerToastData
          )
        }
      }
      else -> emitOutput(TenderPaymentOutput.fromSelectPaymentMethodOutput(output))
    }
  }

  // The only output handled here is ShowSelectMethod, which starts selection fresh; every other
  // output is passed up unchanged.
  private fun handleBuyerCheckoutResult(result: TenderPaymentOutput): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    return when (result) {
      TenderPaymentOutput.ShowSelectMethod -> {
        enterSelectMethod(TenderPaymentWorkflowState.InSelectMethod(RestartSelectMethodWorkflowData(false), ReaderToastData(
            ToastDataType.NONE
        )))
      }
      else -> {
        emitOutput(result)
      }
    }
  }

  // Recording emits the tender type from the input this state was entered with, together with the
  // note the child returned.
  private fun handlePayOtherResult(
    inputType: PayOtherInput,
    output: PayOtherOutput,
    restartSelectMethodWorkflowData: RestartSelectMethodWorkflowData
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    return when (output) {
      is PayOtherOutput.RecordPayment -> {
        emitOutput(TenderPaymentOutput.PayOtherTender(inputType.type, output.note))
      }
      is PayOtherOutput.Cancel -> {
        enterSelectMethod(TenderPaymentWorkflowState.InSelectMethod(restartSelectMethodWorkflowData, ReaderToastData(
            ToastDataType.NONE
        )))
      }
    }
  }

  // A manually entered card ends this workflow as a card tender. Exiting returns to selection with
  // the carried restart data and no toast.
  private fun handleManualCardEntryOutput(
    output: ManualCardEntryOutput,
    restartSelectMethodWorkflowData: RestartSelectMethodWorkflowData
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    return when (output) {
      is ManualCardEntryOutput.PayWithCard -> action("") {
        setOutput(TenderPaymentOutput.PayCardTender(output.card))
      }
      ManualCardEntryOutput.ExitSelected -> {
        enterSelectMethod(TenderPaymentWorkflowState.InSelectMethod(restartSelectMethodWorkflowData, ReaderToastData(
            ToastDataType.NONE
        )))
      }
    }
  }

  // Cash that has been tendered ends this workflow with the tendered amount. Cancelling restarts
  // selection fresh.
  private fun handleCustomCashOutput(
    it: LegacyCashOutput
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> {
    return when (it) {
      is LegacyCashOutput.CashTendered -> {
        emitOutput(TenderPaymentOutput.PayCashTender(it.tenderedAmount))
      }
      LegacyCashOutput.Canceled -> {
        enterSelectMethod(TenderPaymentWorkflowState.InSelectMethod(RestartSelectMethodWorkflowData(false), ReaderToastData(
            ToastDataType.NONE
        )))
      }
    }
  }

  // Buyer checkout is entered only when every condition holds: cards are accepted, the config
  // defaults to it, there is no split tender bill payment, the device is not offline outside
  // offline mode, the payment is within range, and a payment-ready smart reader is present when
  // the feature is on. Example: with no connection but offline mode on, the check still passes;
  // with no connection and offline mode off, the flow falls back to selection.
  private fun shouldEnterBuyerCheckout(props: TenderPaymentProps): Boolean {
    return settings.onboardingSettings.acceptsCards() &&
        props.tenderConfig.defaultToBuyerCheckout &&
        !props.hasSplitTenderBillPayment &&
        !offlineButNotInOfflineMode() &&
        props.paymentIsWithinRange &&
        maybeCheckPaymentReadySmartReaderIsAvailable()
  }

  // Returns true without asking the reader hub while the feature flag is off.
  private fun maybeCheckPaymentReadySmartReaderIsAvailable(): Boolean {
    return when {
      shouldCheckPaymentReadySmartReaderIsAvailable() -> {
        cardReaderHubUtils.isPaymentReadySmartReaderConnected()
      }
      else -> true
    }
  }

  private fun shouldCheckPaymentReadySmartReaderIsAvailable(): Boolean {
    return features.isEnabled(Features.Feature.SPE_FWUP_WITHOUT_MATCHING_TMS)
  }

  // True only when there is no connection and offline mode is also off.
  private fun offlineButNotInOfflineMode(): Boolean {
    return !connectivityMonitor.isConnected && !offlineModeMonitor.isInOfflineMode
  }

  // For API transaction requests, card and split tender support come from the request state.
  // Otherwise card support follows the account's processing eligibility, and split tender is
  // always allowed. Gift cards and cards on file are summarized separately from the transaction's
  // customer instruments.
  private fun defaultSelectMethodStartArgs(
    props: TenderPaymentProps,
    restartSelectMethodWorkflowData: RestartSelectMethodWorkflowData,
    connectedReaderCapabilities: Set<CardReaderHubUtils.ConnectedReaderCapabilities>,
    nfcState: NfcState
  ): SelectPaymentMethodProps {
    val cardSupported: Boolean
    val splitTenderSupported: Boolean
    if (apiTransactionState.isApiTransactionRequest) {
      cardSupported = apiTransactionState.cardSupported()
      splitTenderSupported = apiTransactionState.splitTenderSupported()
    } else {
      cardSupported = settings.paymentSettings.eligibleForSquareCardProcessing()
      splitTenderSupported = true
    }
    val tenderOptions = props.tenderConfig.tenderOptions
    val numSplitsTotal = props.numSplitsTotal
    val billAmount = props.billAmount
    val amountRemaining = props.amountRemaining
    val transactionMaximum = props.transactionMaximum
    val transactionMinimum = props.transactionMinimum
    val autoGratuity = props.autoGratuity
    val hasEditedSplit = props.hasEditedSplit
    val hasSplitTenderBillPayment = props.hasSplitTenderBillPayment
    val completedTendersCount = props.completedTendersCount
    val isTippingEnabled = props.tipEnabled
    val customerDisplayName = props.customerDisplayNameOrBlank
    val isTakingPaymentFromInvoice = props.isTakingPaymentFromInvoice
    val cardOptionEnabled = transaction.cardOption()
    val tutorial = getTutorialString(cardOptionEnabled)
    // The order summary is shown only once the bill payment already has a tender recorded.
    val showOrderSummary = transaction.hasBillPayment() &&
        transaction.requireBillPayment().hasTendered()
    val giftCards = cardOnFileSummaryFactory.create(transaction.customerGiftCardInstrumentDetails)
    val cardsOnFile = cardOnFileSummaryFactory.create(transaction.customerNonGiftCardInstrumentDetails)
    return SelectPaymentMethodProps(
        tenderOptions,
        cardSupported, splitTenderSupported,
        numSplitsTotal,
        billAmount,
        amountRemaining,
        transactionMaximum,
        transactionMinimum, autoGratuity,
        restartSelectMethodWorkflowData,
        hasEditedSplit,
        hasSplitTenderBillPayment,
        completedTendersCount,
        connectedReaderCapabilities,
        nfcState,
        isTippingEnabled,
        customerDisplayName,
        isTakingPaymentFromInvoice,
        tutorial,
        showOrderSummary,
        giftCards,
        cardsOnFile,
        props.order.orderIdentifier()
    )
  }

  // The when covers each CardOptionEnabled subtype listed, so the tutorial string names why the
  // card option is disabled, or is plain when it is enabled.
  private fun getTutorialString(cardOptionEnabled: CardOptionEnabled): String = when (cardOptionEnabled) {
    is CardOptionEnabled.ShouldBeEnabled -> "Shown SelectMethodScreen"
    is CardOptionEnabled.ShouldBeDisabled.AboveMax -> "Shown SelectMethodScreen, above max card amount"
    is CardOptionEnabled.ShouldBeDisabled.BelowMin -> "Shown SelectMethodScreen, below min card amount"
  }

  // A swipe with enough data ends this workflow with the swipe tender. Otherwise selection
  // restarts with a SWIPE_STRAIGHT toast, and the current state's restart data is replaced with
  // fresh data.
  private fun takeSwipePayment(
    paymentEvent: TakeSwipePayment,
    state: TenderPaymentWorkflowState.HoldsReaderToastData,
    props: TenderPaymentProps
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    if (swipeValidator.swipeHasEnoughData(paymentEvent.card)) {
      setOutput(TenderPaymentOutput.PaySwipeTender(paymentEvent.card, props.hasSplitTenderBillPayment))
    } else {
      nextState = TenderPaymentWorkflowState.InSelectMethod(
          RestartSelectMethodWorkflowData(false),
          ReaderToastData(ToastDataType.SWIPE_STRAIGHT)
      )
    }
  }

  // For split tender bill payments, the edited smart card tender is marked EMV inside the action,
  // so this happens only when the action is applied.
  private fun takeDipPayment(
    paymentEvent: TakeDipPayment,
    hasSplitTenderBillPayment: Boolean
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    if (hasSplitTenderBillPayment) {
      tenderInEdit.requireSmartCardTender()
          .setSmartCardEntryMethod(CardTender.Card.EntryMethod.EMV)
    }
    setOutput(TenderPaymentOutput.PayDipTender(paymentEvent))
  }

  // A tap ends this workflow with the tap event passed up unchanged for the parent to process.
  private fun takeTapPayment(
    paymentEvent: TakeTapPayment
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    setOutput(TenderPaymentOutput.PayTapTender(paymentEvent))
  }

  // A reader issue ends this workflow, and the parent receives the event to handle.
  private fun reportReaderIssue(
    paymentEvent: ReportReaderIssue
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    setOutput(TenderPaymentOutput.ReaderIssue(paymentEvent))
  }

  // A failure that allows a retry returns to selection and keeps the current pending toast. Any
  // other failure passes its listener up to the parent.
  private fun cardFailed(
    paymentEvent: CardFailed,
    state: TenderPaymentWorkflowState.HoldsReaderToastData
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    if (paymentEvent is CardFailed.WithRetry) {
      nextState = TenderPaymentWorkflowState.InSelectMethod(
          RestartSelectMethodWorkflowData(false),
          state.readerToastData
      )
    } else {
      setOutput(
          TenderPaymentOutput.ReaderIssueChargeButNoRetry(
              paymentEvent.listener
          )
      )
    }
  }

  // Shared by the cancel and exit paths. Each caller builds the target state, and each shown
  // caller passes a cleared toast.
  private fun enterSelectMethod(state: TenderPaymentWorkflowState.InSelectMethod):
      WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    nextState = state
  }

  private fun enterCustomCash(): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    nextState = TenderPaymentWorkflowState.InCustomCash
  }

  private fun sendToTerminalApi(
    cart: Cart,
    deviceId: String?
  ): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    nextState = TenderPaymentWorkflowState.InPayTerminalApi(cart, deviceId)
  }

  // Used for every terminal checkout output, so leaving that child always restarts selection
  // fresh.
  private fun exitInPayTerminalApi(): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    nextState = TenderPaymentWorkflowState.InSelectMethod(
        RestartSelectMethodWorkflowData(false),
        ReaderToastData(ToastDataType.NONE)
    )
  }

  // Ends this workflow with the given output and leaves the state unchanged.
  private fun emitOutput(output: TenderPaymentOutput): WorkflowAction<TenderPaymentWorkflowState, TenderPaymentOutput> = action("") {
    setOutput(output)
  }

  // These keys tell runningWorker which worker is which across renders. Changing a key between
  // renders would make the runtime treat it as a new worker.
  companion object {
    const val LIFECYCLE_WORKER = "lifecycle worker"
    const val SELECT_METHOD_START_SIDE_EFFECT_WORKER = "select method start side effect worker"
    const val TOAST_CLEARING_WORKER = "toast clearing worker"
  }

  /**
   * A [LifecycleWorker] that keeps the passcode timer disabled until this workflow stops.
   */
  class TenderPaymentLifecycleWorker(
    val passcodeEmployeeManagement: PasscodeEmployeeManagement
  ) : LifecycleWorker() {
    /**
     * Recreated in onStarted because a SingleSubject can succeed only once. Reusing a completed
     * one would end the next timer hold as soon as it began.
     */
    private var workflowCompleted = SingleSubject.create<Unit>()

    override fun onStarted() {
      workflowCompleted = SingleSubject.create<Unit>()
      // disableTimer receives a Completable that completes when onStopped signals success, which
      // ends the hold on the timer.
      passcodeEmployeeManagement.disableTimer(
          workflowCompleted
              .ignoreElement()
      )
    }

    override fun onStopped() {
      workflowCompleted.onSuccess(Unit)
    }
  }
}
