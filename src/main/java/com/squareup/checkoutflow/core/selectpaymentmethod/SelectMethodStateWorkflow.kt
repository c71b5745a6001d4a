/*
 * Runs the payment-method selection step of checkout as a state machine. render draws either the
 * primary or secondary method list, or one of several dialogs stacked over a read-only copy of
 * that list, and turns each UI event into an action. Actions built by actionInState check the
 * current state type, then either move to another state or emit a SelectPaymentMethodOutput for
 * the parent to handle. Each dialog state keeps the SelectMethodState it came from, so dismissing
 * it restores the list as it was. Workers feed connectivity, offline-mode, buyer-checkout and X2
 * signals back in and log shown screens and taps.
 */
package com.squareup.checkoutflow.core.selectpaymentmethod

import com.f2prateek.rx.preferences2.Preference
import com.squareup.analytics.Analytics
import com.squareup.analytics.RegisterTapName
import com.squareup.analytics.RegisterViewName
import com.squareup.analytics.event.ClickEvent
import com.squareup.buyerterminalcheckoutoption.BuyerTerminalCheckout
import com.squareup.cancelsplit.CancelSplitTenderTransactionDialog
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.AddGiftCardSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.BackPressed
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.BuyerTerminalSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.CardOnFileSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.CardSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.CashSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.ConfirmChargeCardOnFile
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.ContactlessSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.GiftCardSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.InvoiceSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.OtherTenderSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.QuickCashTenderReceived
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.RecordFullyCompedPayment
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.ReenableContactlessClicked
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.SecondaryTendersSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.SplitTender
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.TenderOptionSelection
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethod.Event.ThirdPartyCardSelected
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.CancellingBillCheckingPermissionsState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.CancellingBillState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.ConfirmingChargeCardOnFileState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.SelectMethodState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.ShowingCashDialogState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodWorkflowState.SplitTenderWarningState
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.CardOnFile
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.CreateInvoice
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.FullyCompedPayment
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.ManualCardEntry
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.ManualGiftCardEntry
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.NewGiftCardEntry
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.PayCashCustomAmount
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.PayOther
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.QuickCash
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.RecordThirdPartyCardPayment
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodOutput.ShowSeparateTenders
import com.squareup.checkoutflow.core.selectpaymentmethod.events.CardOnFileTapped
import com.squareup.checkoutflow.core.selectpaymentmethod.events.CnpTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.CustomCashTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.GiftCardTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.HeaderButtonTapped
import com.squareup.checkoutflow.core.selectpaymentmethod.events.InvoiceTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.MorePaymentOptionsTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.OtherTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.QuickCashTappedEvent
import com.squareup.checkoutflow.core.selectpaymentmethod.events.SplitTenderCancelWarningShown
import com.squareup.checkoutflow.core.selectpaymentmethod.events.SplitTenderTappedEvent
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOption
import com.squareup.common.buyerterminalsettings.BuyerTerminalSettings
import com.squareup.comms.protos.common.TenderType
import com.squareup.connectivity.ConnectivityMonitor
import com.squareup.connectivity.InternetState
import com.squareup.container.PosLayering
import com.squareup.log.CheckoutInformationEventLogger
import com.squareup.money.MoneyMath
import com.squareup.payment.OfflineModeMonitor
import com.squareup.permissions.EmployeeManagement
import com.squareup.permissions.Permission
import com.squareup.permissionworkflow.PermissionRequestInput
import com.squareup.permissionworkflow.PermissionRequestOutput
import com.squareup.permissionworkflow.PermissionWorkflow
import com.squareup.protos.client.devicesettings.TenderSettings
import com.squareup.protos.common.Money
import com.squareup.settings.server.AccountStatusSettings
import com.squareup.settings.server.Features
import com.squareup.settings.server.Features.Feature
import com.squareup.tutorialv2.TutorialCore
import com.squareup.ui.UserInteraction
import com.squareup.util.Device
import com.squareup.util.rx2.Observables
import com.squareup.x2.MaybeX2SellerScreenRunner

import io.reactivex.Completable

import kotlin.Triple

import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.StatefulWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.WorkflowInput
import shadow.com.squareup.workflow.rx2.asWorker
import shadow.com.squareup.workflow.runningWorker

import javax.inject.Inject

/**
 * The rendering is a map from PosLayering to screens. A list state fills only the card layer,
 * while a dialog state adds a dialog layer over a background list that takes no input. The
 * permission-check state returns an empty map.
 */
class SelectMethodStateWorkflow @Inject constructor(
  @CollectCashModalShown private val showModalList: Preference<Set<String>>,
  private val analytics: Analytics,
  private val checkoutInformationEventLogger: CheckoutInformationEventLogger,
  private val connectivityMonitor: ConnectivityMonitor,
  private val device: Device,
  private val features: Features,
  private val offlineModeMonitor: OfflineModeMonitor,
  private val permissionWorkflow: PermissionWorkflow,
  private val screenDataRenderer: SelectMethodWorkflowScreenDataRenderer,
  private val selectMethodScreensFactory: SelectMethodScreensFactory,
  private val settings: AccountStatusSettings,
  private val userInteraction: UserInteraction,
  private val employeeManagement: EmployeeManagement,
  private val tutorialCore: TutorialCore,
  private val x2SellerScreenRunner: MaybeX2SellerScreenRunner,
  private val buyerTerminalCheckout: BuyerTerminalCheckout
) : StatefulWorkflow<SelectPaymentMethodProps, SelectMethodWorkflowState,
  SelectPaymentMethodOutput, Map<PosLayering, Screen<*, *>>>(),
  SelectMethodV2Workflow {

  /**
   * A null snapshot gives a fresh SelectMethodState built from props. A non-null snapshot is
   * decoded by the serializer, which is also given initialSelectMethodState as a lambda that
   * supplies a fresh state from the same props.
   */
  override fun initialState(
    props: SelectPaymentMethodProps,
    snapshot: Snapshot?
  ): SelectMethodWorkflowState {
    return snapshot?.let {
      SelectMethodWorkflowStateSerializer.fromSnapshot(it) {
        initialSelectMethodState(props)
      }
    } ?: initialSelectMethodState(props)
  }

  /**
   * Connectivity, offline mode and the two feature flags are read once here. After that, only
   * stateChangedWorker refreshes the first three, while preAuthTipRequired keeps its starting
   * value for the life of the state.
   */
  private fun initialSelectMethodState(props: SelectPaymentMethodProps) =
    SelectMethodWorkflowState.SelectMethodState(
      showSecondaryMethods = props.restartSelectMethodData.showSecondaryMethods,
      displayedAmount = props.amountDue,
      isConnectedToNetwork = connectivityMonitor.isConnected,
      isInOfflineMode = offlineModeMonitor.isInOfflineMode,
      completedTendersCount = props.completedTendersCount,
      buyerCheckoutEnabled = features.isEnabled(Feature.BUYER_CHECKOUT),
      preAuthTipRequired = features.isEnabled(Feature.COLLECT_TIP_BEFORE_AUTH_REQUIRED)
    )

  /**
   * Writes the whole state, including any nested previousSelectMethodState, through the same
   * serializer that initialState reads from.
   */
  override fun snapshotState(state: SelectMethodWorkflowState): Snapshot {
    return SelectMethodWorkflowStateSerializer.snapshotState(state)
  }

  /**
   * render runs on every pass. Workers started with the same key as the previous pass keep
   * running, a worker under a new key starts fresh, and a worker that is not requested in a pass
   * is cancelled.
   */
  override fun render(
    props: SelectPaymentMethodProps,
    state: SelectMethodWorkflowState,
    context: RenderContext<SelectMethodWorkflowState, in SelectPaymentMethodOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // Start the checkout, if that hasn't been done yet.
    context.runningWorker(
      startCheckoutSideEffect,
      START_SIDE_EFFECT_KEY
    )

    // Listen for user interactions while the payment screen is showing.
    context.runningWorker(userInteractionSideEffect, USER_INTERACTION_KEY)

    // Listen for X2 paymentMethodSelected signal.
    val paymentMethodSelected = x2SellerScreenRunner.onPaymentMethodSelected()
      .asWorker()

    // Any selection signal from the X2 runner, whatever the current state, becomes the
    // X2PaymentMethodSelected output.
    context.runningWorker(paymentMethodSelected, X2_PAYMENT_METHOD_SELECTED_KEY) {
      x2PaymentMethodSelectedAction()
    }

    // Watch for X2 BRAN connect transitions.
    val badBranConnectedTransition = x2SellerScreenRunner.branReady()
      .buffer(2, 1)
      .filter { falseThenTrueFilter(it) }
      .asWorker()

    // buffer(2, 1) emits overlapping pairs of consecutive readiness values, and the filter keeps
    // only a false-to-true change. For example, the stream false, true, true gives [false,true]
    // then [true,true], and only the first pair gets through.
    context.runningWorker(badBranConnectedTransition, X2_BRAN_READY_KEY) {
      x2BranConnectedAction()
    }

    // Listen for changes in connectivity, offline mode and buyer checkout.
    context.runningWorker(stateChangedWorker, ON_STATE_CHANGED_KEY) {
      // The action copies the state seen in this render pass, not the state at the time it is
      // applied. If the current state is a dialog, nothing changes and the stored
      // previousSelectMethodState keeps its old flags. Example: the Triple (CONNECTED, false,
      // true) sets connected=true, offline=false, buyerCheckout=true.
      updateSelectMethodStateAction(state, it.first == InternetState.CONNECTED, it.second, it.third)
    }

    // The key changes whenever the state class or the secondary flag changes, so the show-screen
    // logger runs once per distinct screen. For example, moving from "SelectMethodState#false" to
    // "SelectMethodState#true" logs again, while re-rendering the same screen does not.
    val screenLayerKey =
      if (state is SelectMethodState) "${state::class.java.simpleName}#${state.showSecondaryMethods}"
      else state::class.java.simpleName

    // Log which screens are shown as the user encounters them.
    context.runningWorker(
      checkoutLoggerShowScreenSideEffect,
      screenLayerKey
    )

    // Each branch either renders the list itself or a dialog stack whose background is built from
    // previousSelectMethodState with input disabled, so taps behind a dialog cannot fire list
    // actions.
    val backgroundScreen: Map<PosLayering, Screen<*, *>> = when (state) {
      is SelectMethodState -> {
        // The key is constant and the worker is only requested in SelectMethodState. It therefore
        // prompts once on entering the list, is cancelled while a dialog shows, and prompts again
        // when the list returns.
        context.runningWorker(
          Worker.createSideEffect { promptForPayment(props) },
          X2_PROMPT_FOR_PAYMENT_KEY
        )

        // Each event is sent as one action. Values such as orderIdentifier and hasTenderedPayment
        // are taken from the props of this render pass.
        val selectMethodInput = WorkflowInput<SelectMethod.Event> {
          context.actionSink.send(
            when (it) {
              // Back first closes the secondary list. From the primary list it leads toward
              // cancelling the bill, as traced in onBackPressedAction.
              BackPressed -> onBackPressedAction(props.hasTenderedPayment)
              CashSelected -> onCashSelectedAction(props.orderIdentifier)
              CardSelected -> onCardSelectedAction(props.orderIdentifier)
              GiftCardSelected -> onGiftCardSelectedAction(props.orderIdentifier)
              is BuyerTerminalSelected -> onBuyerTerminalSelectedAction(it.buyerTerminal)
              is OtherTenderSelected -> onOtherTenderSelectedAction(
                it.tender,
                it.tenderName,
                props.orderIdentifier
              )
              ThirdPartyCardSelected -> onThirdPartyCardSelectedAction()
              InvoiceSelected -> onInvoiceSelectedAction(props.orderIdentifier)
              CardOnFileSelected -> onCardOnFileSelectedAction(props.orderIdentifier)
              AddGiftCardSelected -> onAddGiftCardSelectedAction()
              is ConfirmChargeCardOnFile -> onConfirmChargeCardOnFileAction(
                it.tenderedAmount,
                it.instrumentToken,
                it.cardNameAndNumber
              )
              is QuickCashTenderReceived -> onQuickCashTenderReceivedAction(
                it.tenderedAmount,
                props.orderIdentifier
              )
              SecondaryTendersSelected -> onSecondaryTendersSelectedAction()
              SplitTender -> onSplitTenderAction()
              ReenableContactlessClicked -> onReenableContactlessClickedAction()
              is RecordFullyCompedPayment -> onRecordFullyCompedPaymentAction(props.orderIdentifier)
              ContactlessSelected -> onContactlessSelectedAction()
              is TenderOptionSelection -> onTenderOptionSelectedAction(it.tenderOption)
            }
          )
        }

        // Both list variants share the same screen data and differ only in which factory method
        // builds the screen.
        val data = createSelectMethodScreenData(props, selectMethodInput, state)
        if (state.showSecondaryMethods) {
          // Keying by state.toString() makes this tutorial post run again whenever any field of
          // the state changes while the secondary list is visible.
          context.runningWorker(
            nonCardSelectedTutorialSideEffectWorker,
            state.toString()
          )
          SelectMethod.onlyCard(
            selectMethodScreensFactory.createSecondarySelectMethodScreen(
              data,
              state.completedTendersCount,
              selectMethodInput
            )
          )
        } else {
          SelectMethod.onlyCard(
            selectMethodScreensFactory.createPrimarySelectMethodScreen(
              data,
              state.completedTendersCount,
              selectMethodInput
            )
          )
        }
      }
      is ConfirmingChargeCardOnFileState -> {
        // Props provide the amount and customer name, while the card label and token come from the
        // state stored when ConfirmChargeCardOnFile was received.
        val data = createSelectMethodScreenData(
          props,
          WorkflowInput.disabled(),
          state.previousSelectMethodState
        )
        val dialogData = ConfirmChargeCardOnFileDialog.ScreenData(
          props.amountDue,
          props.customerDisplayNameOrBlank,
          state.cardNameAndNumber,
          state.instrumentToken
        )
        // The dialog's two events either return to the stored list state or emit ChargeCardOnFile.
        SelectMethod.dialogStack(
          selectMethodScreensFactory.createSelectMethodScreenForBackground(
            data,
            state.previousSelectMethodState.showSecondaryMethods
          ),
          selectMethodScreensFactory.createConfirmChargeCardOnFileDialogScreen(dialogData) {
            context.actionSink.send(
              when (it) {
                ConfirmChargeCardOnFileDialog.Event.DoNotChargeCardOnFile ->
                  confirmChargeCardOnFileDialogDoNotChargeAction()

                is ConfirmChargeCardOnFileDialog.Event.ChargeCardOnFile ->
                  confirmChargeCardOnFileDialogChargeAction()
              }
            )
          })
      }
      is CancellingBillState -> {
        val data = createSelectMethodScreenData(
          props,
          WorkflowInput.disabled(),
          state.previousSelectMethodState
        )
        // The amount shown is the amount due computed for the background list. Confirming leads to
        // the permission check, and dismissing restores the list.
        SelectMethod.dialogStack(
          selectMethodScreensFactory.createSelectMethodScreenForBackground(
            data,
            state.previousSelectMethodState.showSecondaryMethods
          ),
          selectMethodScreensFactory.createCancelSplitTenderTransactionDialogScreen(data.amountDue) {
            context.actionSink.send(
              when (it) {
                CancelSplitTenderTransactionDialog.Event.CONFIRM_CANCEL_SPLIT_TENDER_TRANSACTION ->
                  cancellingBillConfirmAction()
                CancelSplitTenderTransactionDialog.Event.DISMISS_CANCEL_SPLIT_TENDER_TRANSACTION ->
                  cancellingBillDismissAction()
              }
            )
          })
      }
      is CancellingBillCheckingPermissionsState -> {
        // The permission child runs while this state is active. Success emits CancelBill, and
        // cancellation returns to the list that preceded the cancel flow.
        context.renderChild(
          permissionWorkflow,
          PermissionRequestInput.ExplicitAccess(Permission.CANCEL_BUYER_FLOW)
        ) {
          when (it) {
            is PermissionRequestOutput.Success -> cancellingBillCheckingPermissionsSuccess()
            is PermissionRequestOutput.Cancelled -> cancellingBillCheckingPermissionsCancelled()
          }
        }
        // No screen of its own is returned for this state.
        emptyMap()
      }
      is SplitTenderWarningState -> {
        val data = createSelectMethodScreenData(
          props,
          WorkflowInput.disabled(),
          state.previousSelectMethodState
        )
        // The warning has a single event, and it always returns to the stored list state.
        SelectMethod.dialogStack(
          selectMethodScreensFactory.createSelectMethodScreenForBackground(
            data,
            state.previousSelectMethodState.showSecondaryMethods
          ),
          selectMethodScreensFactory.createSplitTenderWarningDialogScreen {
            context.actionSink.send(splitTenderWarningDismissed())
          })
      }
      is ShowingCashDialogState -> {
        val data = createSelectMethodScreenData(
          props,
          WorkflowInput.disabled(),
          state.previousSelectMethodState
        )
        // tenderedAmount is either a quick-cash amount or CUSTOM_CASH_VALUE, and the confirm
        // action uses it to pick the output.
        val dialogData = ConfirmCollectCashDialog.ScreenData(state.tenderedAmount)
        SelectMethod.dialogStack(
          selectMethodScreensFactory.createSelectMethodScreenForBackground(
            data,
            state.previousSelectMethodState.showSecondaryMethods
          ),
          selectMethodScreensFactory.createConfirmCollectCashDialogScreen(dialogData) {
            context.actionSink.send(
              when (it) {
                is ConfirmCollectCashDialog.Event.ConfirmCollectCash ->
                  onConfirmCollectCashAction(it.tenderedAmount)

                ConfirmCollectCashDialog.Event.DismissCollectCash -> onDismissCollectCashAction()
              }
            )
          }
        )
      }
    }

    return backgroundScreen
  }

  /**
   * Gathers values from props, the given list state and injected services and passes them
   * positionally to the renderer. The order of arguments must match that renderer's parameters.
   */
  private fun createSelectMethodScreenData(
    props: SelectPaymentMethodProps,
    input: WorkflowInput<SelectMethod.Event>,
    state: SelectMethodState
  ): SelectMethod.ScreenData {
    // Read once because it feeds the zero check, the split-tender state and the renderer.
    val transactionAmountDue = props.transactionAmountDue
    val hasSplitTenderBillPayment = props.hasSplitTenderBillPayment
    val nfcState = props.nfcState
    // The zero flag is set when the transaction amount due is zero. The split-bill flag needs both
    // a split-tender bill payment and more than one split, so 1 split gives false and 3 splits
    // give true. The tender number is completedTendersCount + 1, so 2 completed tenders show as
    // tender 3.
    return screenDataRenderer.createSelectMethodScreenData(
      props,
      input,
      nfcState,
      state.displayedAmount,
      state.isConnectedToNetwork,
      props.readerCapabilities,
      state.buyerCheckoutEnabled,
      transactionAmountDue,
      props.transactionMaximum,
      props.transactionMinimum,
      MoneyMath.isZero(transactionAmountDue),
      hasSplitTenderBillPayment &&
        props.numSplitsTotal > 1,
      showContactlessRow(
        preAuthTipRequired = state.preAuthTipRequired,
        tipEnabled = props.tipEnabled,
        areContactlessReadersReadyForPayments = nfcState != NfcState.DISABLED,
        buyerCheckoutEnabled = state.buyerCheckoutEnabled
      ),
      props.customerDisplayNameOrBlank.isNotEmpty(),
      hasSplitTenderBillPayment,
      state.completedTendersCount + 1L,
      props.numSplitsTotal,
      splitTenderState(
        props = props,
        billAmount = transactionAmountDue,
        isTakingPaymentFromInvoice = props.isTakingPaymentFromInvoice
      ),
      splitTenderLabel(props, hasSplitTenderBillPayment) { input.sendEvent(SplitTender) },
      props.primaryTutorialString,
      x2SellerScreenRunner.badIsHodorCheck(),
      settings.userSettings.countryCode,
      device.isTablet,
      props.customerGiftCards,
      props.customerNonGiftCards,
      state.isInOfflineMode,
      buyerTerminalCheckout.option
    )
  }

  /**
   * The order of branches matters. The first branch makes a small bill show a disabled control
   * when split tender is enabled, even for invoice payments. Examples: enabled with amount 1 gives
   * DISABLED; not enabled with amount 1 gives HIDDEN; invoice with amount 500 gives HIDDEN;
   * enabled with amount 500 and no invoice gives NORMAL.
   */
  private fun splitTenderState(
    props: SelectPaymentMethodProps,
    billAmount: Money,
    isTakingPaymentFromInvoice: Boolean
  ): SelectMethod.SplitTenderState {
    return when {
      // billAmount.amount is compared against 2, so an amount of 0 or 1 counts as too small to
      // split.
      props.splitTenderEnabled && billAmount.amount < 2 -> {
        SelectMethod.SplitTenderState.DISABLED
      }

      isTakingPaymentFromInvoice -> SelectMethod.SplitTenderState.HIDDEN

      billAmount.amount < 2 -> SelectMethod.SplitTenderState.HIDDEN

      props.splitTenderEnabled -> SelectMethod.SplitTenderState.NORMAL

      else -> SelectMethod.SplitTenderState.HIDDEN
    }
  }

  /**
   * The label text has three cases. An edited split with a split bill payment shows the edit-split
   * string, a split bill payment alone shows the split-again string, and anything else shows the
   * plain split string. Tapping the label sends the SplitTender event through the list's input.
   */
  private fun splitTenderLabel(
    props: SelectPaymentMethodProps,
    hasSplitTenderBillPayment: Boolean,
    onSplitTender: () -> Unit
  ) = SelectMethod.TextData(
    when {
      hasSplitTenderBillPayment && props.hasEditedSplit ->
        com.squareup.sdk.reader.api.R.string.split_tender_edit_split

      hasSplitTenderBillPayment ->
        com.squareup.sdk.reader.api.R.string.split_tender_again
      else ->
        com.squareup.sdk.reader.api.R.string.split_tender
    },
    null,
    null,
    Runnable { onSplitTender() },
    null
  )

  /**
   * True only when a tip before authorization is required, tipping is on, the reader NFC state is
   * not DISABLED, and buyer checkout is off. For example, buyerCheckoutEnabled=true hides the row
   * whatever the other values are.
   */
  private fun showContactlessRow(
    preAuthTipRequired: Boolean,
    tipEnabled: Boolean,
    areContactlessReadersReadyForPayments: Boolean,
    buyerCheckoutEnabled: Boolean
  ): Boolean {
    return preAuthTipRequiredAndTipEnabled(preAuthTipRequired, tipEnabled) &&
      areContactlessReadersReadyForPayments && !buyerCheckoutEnabled
  }

  /**
   * Nothing happens unless badIsHodorCheck is true. In that case, a split-tender bill payment
   * passes the amount due and auto gratuity, and otherwise the runner is prompted with no
   * arguments.
   */
  private fun promptForPayment(props: SelectPaymentMethodProps) {
    // Start the X2 payment flow when running on X2.
    if (x2SellerScreenRunner.badIsHodorCheck()) {
      if (props.hasSplitTenderBillPayment) {
        x2SellerScreenRunner.promptForPayment(props.amountDue, props.autoGratuity)
      } else {
        x2SellerScreenRunner.promptForPayment()
      }
    }
  }

  /**
   * Adds the current user's token to the persisted set, so the dialog is not offered to that user
   * again. All users who are not logged in share one token, so they share one entry.
   */
  private fun setShouldShowAccidentalCashModal() {
    val userToken = getUserToken()
    val newList = showModalList.get() + userToken
    showModalList.set(newList)
  }

  /**
   * True only while the feature is on and the current token is absent from the set. For example,
   * employee token E1 sees the dialog on the first cash tap, and later taps emit the output
   * directly.
   */
  private fun shouldShowAccidentalCashModal(): Boolean {
    val userToken = getUserToken()
    return features.isEnabled(Feature.SHOW_ACCIDENTAL_CASH_MODAL) &&
      !showModalList.get().contains(userToken)
  }

  /**
   * Falls back to a fixed token when no employee token is available.
   */
  private fun getUserToken() = employeeManagement.currentEmployeeToken ?: NON_LOGGED_IN_EMPLOYEE_TOKEN

  /**
   * Filter for buffered pairs of Boolean values such that the following filters happen:
   *
   *   - false -> false ignored
   *   - false -> true passed
   *   - true -> false ignored
   *   - true -> true ignored
   */
  private fun falseThenTrueFilter(values: List<Boolean>): Boolean {
    // The size check covers a final buffer that holds fewer than two values, which returns false
    // instead of indexing past the end.
    return values.size >= 2 && (!values[0] && values[1])
  }

  /**
   * The worker keys decide which workers survive from one render pass to the next. Reusing a key
   * across different workers would mix them up.
   */
  companion object {
    const val START_SIDE_EFFECT_KEY = "StartSideEffect"
    const val USER_INTERACTION_KEY = "UserInteraction"
    const val X2_PAYMENT_METHOD_SELECTED_KEY = "X2PaymentMethodSelected"
    const val X2_BRAN_READY_KEY = "X2BranReady"
    const val ON_STATE_CHANGED_KEY = "OnStateChanged"
    /**
     * A negative amount used only as a marker for the custom-amount cash path.
     * onConfirmCollectCashAction compares against it with equals to choose between
     * PayCashCustomAmount and QuickCash.
     */
    internal val CUSTOM_CASH_VALUE = Money(-1L, Money.DEFAULT_CURRENCY_CODE)
    private const val NON_LOGGED_IN_EMPLOYEE_TOKEN = "nonLoggedInEmployeeToken"
    /**
     * The key is namespaced so it cannot clash with the other worker keys.
     */
    const val X2_PROMPT_FOR_PAYMENT_KEY = "SelectMethodState#X2PromptForPayment"
  }

  /**
   * Runs under a constant key, so it starts once while this workflow is rendered. Repeat calls are
   * left to the logger's own start-if-not-started method.
   */
  private val startCheckoutSideEffect = Worker.createSideEffect {
    checkoutInformationEventLogger.startCheckoutIfHasNot()
  }
  /**
   * The Completable never completes on its own. Each interaction logs a tap, and the subscription
   * is handed to the emitter so that cancelling the worker disposes it.
   */
  private val userInteractionSideEffect = Completable
    .create { emitter ->
      emitter.setDisposable(
        userInteraction.interactions().subscribe { checkoutInformationEventLogger.tap() }
      )
    }
    .asWorker()

  /**
   * Creates an action that fails when applied in any state other than [ExpectedStateT].
   */
  private inline fun <reified ExpectedStateT : SelectMethodWorkflowState> actionInState(
    crossinline apply: TypeSafeUpdater<SelectMethodWorkflowState, ExpectedStateT, in SelectPaymentMethodOutput>.() -> Unit
  ): WorkflowAction<SelectMethodWorkflowState, SelectPaymentMethodOutput> =
    action<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
      // nextState at this point is the state the action is applied to, which may differ from the
      // state at render time if an earlier action already moved it.
      val currentState = nextState
      // A late event, such as a second tap after the state has already changed, fails this check
      // with an IllegalStateException and does not update the state.
      check(currentState is ExpectedStateT) {
        "Unexpected WorkflowAction.apply() in $currentState, expected ${ExpectedStateT::class}"
      }
      // The updater starts with nextState equal to the current state, so a body that only sets
      // output leaves the state unchanged.
      val updater = TypeSafeUpdater<SelectMethodWorkflowState, ExpectedStateT, SelectPaymentMethodOutput>(
        currentState,
        nextState
      )
      apply(updater)
      // Changes made by the body are applied only after it returns, and an output is emitted only
      // if the body set one.
      nextState = updater.nextState
      updater.output?.let { setOutput(it) }
    }

  /**
   * Back from the secondary list returns to the primary list. From the primary list, if a payment
   * has already been tendered, it logs the warning event and opens the cancel-split dialog.
   * Otherwise it goes straight to the permission check.
   */
  private fun onBackPressedAction(hasTenderedPayment: Boolean) = actionInState<SelectMethodState> {
    if (currentState.showSecondaryMethods) {
      nextState = currentState.copy(showSecondaryMethods = false)
    } else {
      if (hasTenderedPayment) {
        analytics.logEvent(SplitTenderCancelWarningShown())
        nextState = CancellingBillState(currentState)
      } else {
        nextState = CancellingBillCheckingPermissionsState(currentState)
      }
    }
  }

  /**
   * Each cash tap posts the tutorial event and logs the tap before the dialog decision is made.
   */
  private fun onCashSelectedAction(orderIdentifier: String) = actionInState<SelectMethodState> {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    analytics.logEvent(CustomCashTappedEvent(orderIdentifier))
    // The first eligible tap records the user and opens the confirm dialog with the custom-cash
    // marker. Later taps emit PayCashCustomAmount directly.
    if (shouldShowAccidentalCashModal()) {
      setShouldShowAccidentalCashModal()
      analytics.logView(RegisterViewName.COLLECT_CASH_DIALOG)
      nextState = ShowingCashDialogState(
        currentState,
        CUSTOM_CASH_VALUE
      )
    } else {
      setOutput(PayCashCustomAmount)
    }
  }

  private fun onCardSelectedAction(orderIdentifier: String) = actionInState<SelectMethodState> {
    analytics.logEvent(CnpTappedEvent(orderIdentifier))
    setOutput(ManualCardEntry)
  }

  /**
   * Emits the manual gift-card entry output after the tutorial post and analytics event.
   */
  private fun onGiftCardSelectedAction(orderIdentifier: String) = actionInState<SelectMethodState> {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    analytics.logEvent(GiftCardTappedEvent(orderIdentifier))
    setOutput(ManualGiftCardEntry)
  }

  private fun onBuyerTerminalSelectedAction(
    buyerTerminal: BuyerTerminalSettings.PairedBuyerTerminal
  ) = actionInState<SelectMethodState> {
    setOutput(SelectPaymentMethodOutput.PayWithBuyerTerminal(buyerTerminal))
  }

  /**
   * The output carries the current showSecondaryMethods flag inside
   * RestartSelectMethodWorkflowData. initialSelectMethodState reads that same field from props.
   */
  private fun onOtherTenderSelectedAction(
    tender: TenderSettings.Tender,
    tenderName: String,
    orderIdentifier: String
  ) = actionInState<SelectMethodState> {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    analytics.logEvent(OtherTappedEvent(tenderName, orderIdentifier))
    setOutput(
      PayOther(
        tender,
        tenderName,
        RestartSelectMethodWorkflowData(currentState.showSecondaryMethods)
      )
    )
  }

  /**
   * The third-party tender type is read from payment settings at the time the action is applied.
   */
  private fun onThirdPartyCardSelectedAction() = actionInState<SelectMethodState> {
    val otherTenderTypeProto = settings.paymentSettings.thirdPartyOtherTenderType
    setOutput(RecordThirdPartyCardPayment(otherTenderTypeProto))
  }

  /**
   * Logs two separate analytics events before emitting CreateInvoice.
   */
  private fun onInvoiceSelectedAction(orderIdentifier: String) = actionInState<SelectMethodState> {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    analytics.logEvent(InvoiceTappedEvent(orderIdentifier))
    analytics.logEvent(ClickEvent("Payment Type: Invoice"))
    setOutput(CreateInvoice)
  }

  private fun onCardOnFileSelectedAction(orderIdentifier: String) = actionInState<SelectMethodState> {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    analytics.logEvent(CardOnFileTapped(orderIdentifier))
    setOutput(CardOnFile)
  }

  private fun onAddGiftCardSelectedAction() = actionInState<SelectMethodState> {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    setOutput(NewGiftCardEntry)
  }

  /**
   * No output is emitted here. The charge is emitted only after the dialog is confirmed, using the
   * amount and token stored in the new state.
   */
  private fun onConfirmChargeCardOnFileAction(
    tenderedAmount: Money,
    instrumentToken: String,
    cardNameAndNumber: String
  ) = actionInState<SelectMethodState> {
    nextState = ConfirmingChargeCardOnFileState(
      currentState,
      tenderedAmount,
      instrumentToken,
      cardNameAndNumber
    )
  }

  /**
   * Follows the same once-per-user dialog rule as cash, but stores the real tendered amount, so
   * confirming later emits QuickCash with that amount.
   */
  private fun onQuickCashTenderReceivedAction(
    tenderedAmount: Money,
    orderIdentifier: String
  ) = actionInState<SelectMethodState> {
    analytics.logEvent(QuickCashTappedEvent(orderIdentifier, tenderedAmount))
    if (shouldShowAccidentalCashModal()) {
      setShouldShowAccidentalCashModal()
      analytics.logView(RegisterViewName.COLLECT_CASH_DIALOG)
      nextState = ShowingCashDialogState(
        currentState,
        tenderedAmount
      )
    } else {
      setOutput(QuickCash(tenderedAmount))
    }
  }

  /**
   * Uses plain action, not actionInState, so it makes no state check. It only emits an output and
   * leaves the state unchanged.
   */
  private fun onConfirmCollectCashAction(tenderedAmount: Money) =
    action<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
      analytics.logTap(RegisterTapName.COLLECT_CASH_DIALOG_CONFIRM)
      setOutput(
        if (tenderedAmount == CUSTOM_CASH_VALUE) PayCashCustomAmount else QuickCash(tenderedAmount)
      )
    }

  /**
   * Returns to the exact list state that opened the dialog, including its secondary-list flag.
   */
  private fun onDismissCollectCashAction() = actionInState<ShowingCashDialogState> {
    analytics.logTap(RegisterTapName.COLLECT_CASH_DIALOG_CANCEL)
    nextState = currentState.previousSelectMethodState
  }

  /**
   * The copy keeps every other field, so amount, connectivity and tender count stay the same.
   */
  private fun onSecondaryTendersSelectedAction() = actionInState<SelectMethodState> {
    analytics.logEvent(MorePaymentOptionsTappedEvent())
    nextState = currentState.copy(showSecondaryMethods = true)
  }

  /**
   * When there is no network connection and offline mode is off, a warning dialog is shown. Any
   * other combination tells the X2 runner that a split tender is being configured and emits
   * ShowSeparateTenders.
   */
  private fun onSplitTenderAction() = actionInState<SelectMethodState> {
    analytics.logEvent(SplitTenderTappedEvent())
    tutorialCore.post("SelectMethodScreen selected a non-card option")
    if (!currentState.isConnectedToNetwork && !currentState.isInOfflineMode) {
      nextState = SplitTenderWarningState(currentState)
    } else {
      x2SellerScreenRunner.configuringTender(TenderType.SPLIT)
      setOutput(ShowSeparateTenders)
    }
  }

  private fun onReenableContactlessClickedAction() = actionInState<SelectMethodState> {
    setOutput(SelectPaymentMethodOutput.ReenableContactless)
  }

  private fun onRecordFullyCompedPaymentAction(orderIdentifier: String) = actionInState<SelectMethodState> {
    analytics.logEvent(HeaderButtonTapped(orderIdentifier))
    setOutput(FullyCompedPayment)
  }

  private fun onContactlessSelectedAction() = actionInState<SelectMethodState> {
    setOutput(SelectPaymentMethodOutput.Contactless)
  }

  private fun onTenderOptionSelectedAction(
    tenderOption: TenderOption.TenderOptionKey
  ) = actionInState<SelectMethodState> {
    setOutput(SelectPaymentMethodOutput.PayWithTenderOption(tenderOption))
  }

  /**
   * Declining the charge returns to the list with nothing emitted.
   */
  private fun confirmChargeCardOnFileDialogDoNotChargeAction() =
    actionInState<ConfirmingChargeCardOnFileState> {
      nextState = currentState.previousSelectMethodState
    }

  /**
   * The charge amount and instrument token come from the state, not from the current props.
   */
  private fun confirmChargeCardOnFileDialogChargeAction() =
    actionInState<ConfirmingChargeCardOnFileState> {
      setOutput(
        SelectPaymentMethodOutput.ChargeCardOnFile(
          currentState.tenderedAmount,
          currentState.instrumentToken
        )
      )
    }

  /**
   * CancelBill is emitted only after the permission workflow reports success.
   */
  private fun cancellingBillCheckingPermissionsSuccess() =
    actionInState<CancellingBillCheckingPermissionsState> {
      setOutput(SelectPaymentMethodOutput.CancelBill)
    }

  private fun cancellingBillCheckingPermissionsCancelled() =
    actionInState<CancellingBillCheckingPermissionsState> {
      nextState = currentState.previousSelectMethodState
    }

  private fun splitTenderWarningDismissed() = actionInState<SplitTenderWarningState> {
    nextState = currentState.previousSelectMethodState
  }

  /**
   * Keeps the list state that preceded the cancel dialog, so a cancelled permission request
   * returns there.
   */
  private fun cancellingBillConfirmAction() = actionInState<CancellingBillState> {
    nextState = CancellingBillCheckingPermissionsState(currentState.previousSelectMethodState)
  }

  private fun cancellingBillDismissAction() = actionInState<CancellingBillState> {
    nextState = currentState.previousSelectMethodState
  }

  /**
   * Posts the same tutorial message that several non-card actions post directly.
   */
  private val nonCardSelectedTutorialSideEffectWorker = Worker.createSideEffect {
    tutorialCore.post("SelectMethodScreen selected a non-card option")
  }

  private val checkoutLoggerShowScreenSideEffect = Worker.createSideEffect {
    checkoutInformationEventLogger.showScreen()
  }

  /**
   * If the given state is not a SelectMethodState, no state change is made and no output is
   * emitted.
   */
  private fun updateSelectMethodStateAction(
    state: SelectMethodWorkflowState,
    isConnectedToNetwork: Boolean,
    isInOfflineMode: Boolean,
    buyerCheckoutEnabled: Boolean
  ) = action<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
    if (state is SelectMethodState) {
      nextState = state.copy(
        isConnectedToNetwork = isConnectedToNetwork,
        isInOfflineMode = isInOfflineMode,
        buyerCheckoutEnabled = buyerCheckoutEnabled
      )
    }
  }

  /**
   * The X2 readiness check is read again when the screen data is built, so a new render pass is
   * all that is needed.
   */
  private fun x2BranConnectedAction() = action<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
    // Only triggers a new render pass.
  }

  /**
   * Built with plain action, so it applies in any state.
   */
  private fun x2PaymentMethodSelectedAction() =
    action<SelectMethodWorkflowState, SelectPaymentMethodOutput> {
      setOutput(SelectPaymentMethodOutput.X2PaymentMethodSelected)
    }

  /**
   * combineLatest emits only after each of the three sources has produced a value, and then emits
   * again on any change to any of them. The Triple order is internet state, offline mode, then
   * buyer checkout.
   */
  private val stateChangedWorker: Worker<Triple<InternetState, Boolean, Boolean>> =
    Observables.combineLatest(
      connectivityMonitor.internetState(),
      offlineModeMonitor.offlineMode(),
      features.featureEnabled(Feature.BUYER_CHECKOUT)
    )
      .asWorker()

  private fun preAuthTipRequiredAndTipEnabled(
    preAuthTipRequired: Boolean,
    tipEnabled: Boolean
  ): Boolean = preAuthTipRequired && tipEnabled

  /**
   * Updater whose current state is known to be of type [SafeStateT].
   */
  class TypeSafeUpdater<StateT, SafeStateT : StateT, OutputT : Any>(
    val currentState: SafeStateT,
    var nextState: StateT = currentState
  ) {
    /**
     * Stays null unless the action body calls setOutput. A later call replaces an earlier one, so
     * only the last output is emitted.
     */
    internal var output: OutputT? = null

    fun setOutput(output: OutputT) {
      this.output = output
    }
  }
}
