/*
 * Builds TenderPaymentWorkflow objects for Dagger's dependency graph from twenty-eight
 * javax.inject providers, one for each TenderPaymentWorkflow constructor argument. These cover
 * account settings and feature flags, connectivity and offline monitors, card-reader helpers, and
 * child workflows for buyer checkout, method selection, cash, other tenders, manual card entry and
 * reader payments. They also cover a TenderCompleter, the current Transaction and several HUD
 * toasters. The constructor and create() only store the providers, while each get() resolves every
 * provider once, in parameter order, and passes the results to newInstance(), which calls the
 * TenderPaymentWorkflow constructor. The four parameter lists must stay in the same order as that
 * constructor.
 */
package com.squareup.tenderpayment;

import com.squareup.api.ApiTransactionState;
import com.squareup.buyercheckout.BuyerCheckoutWorkflow;
import com.squareup.buyerterminalcheckout.BuyerTerminalCheckoutWorkflow;
import com.squareup.cardreader.CardReaderHubUtils;
import com.squareup.cardreader.DippedCardTracker;
import com.squareup.checkoutflow.PaymentProcessingEventSink;
import com.squareup.checkoutflow.core.manualcardentry.ManualCardEntryWorkflow;
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectMethodV2Workflow;
import com.squareup.checkoutflow.legacycash.LegacyCashWorkflow;
import com.squareup.checkoutflow.orderbillpaymentfork.PaymentProcessDecider;
import com.squareup.checkoutflow.payother.PayOtherWorkflow;
import com.squareup.checkoutflow.selecttender.tenderoption.TenderOptionMap;
import com.squareup.connectivity.ConnectivityMonitor;
import com.squareup.hudtoaster.HudToaster;
import com.squareup.payment.OfflineModeMonitor;
import com.squareup.payment.PaymentHudToaster;
import com.squareup.payment.TenderInEdit;
import com.squareup.payment.Transaction;
import com.squareup.permissions.PasscodeEmployeeManagement;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.swipe.SwipeValidator;
import com.squareup.tutorialv2.TutorialCore;
import com.squareup.x2.MaybeX2SellerScreenRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Suppresses unchecked and raw-type warnings for the whole class; it changes no runtime behaviour.
 */
@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class TenderPaymentWorkflow_Factory implements Factory<TenderPaymentWorkflow> {
  // All fields hold providers, not values, so nothing is resolved when this factory is built, and
  // each get() call asks every provider again.
  private final Provider<ApiTransactionState> apiTransactionStateProvider;

  private final Provider<AccountStatusSettings> settingsProvider;

  private final Provider<OfflineModeMonitor> offlineModeMonitorProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<CardReaderHubUtils> cardReaderHubUtilsProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<TenderOptionMap> tenderOptionMapProvider;

  // The child workflows from here through readerTenderPaymentWorkflowProvider are obtained through
  // providers like any other dependency, so each get() requests a value of every one of them from
  // its provider.
  private final Provider<BuyerCheckoutWorkflow> buyerCheckoutWorkflowProvider;

  private final Provider<SelectMethodV2Workflow> selectMethodWorkflowProvider;

  private final Provider<PayOtherWorkflow> payOtherWorkflowProvider;

  // The field is named for paying cash, but its type is LegacyCashWorkflow; newInstance() likewise
  // calls the argument payCashWorkflow.
  private final Provider<LegacyCashWorkflow> payCashWorkflowProvider;

  private final Provider<PasscodeEmployeeManagement> passcodeEmployeeManagementProvider;

  private final Provider<BuyerTerminalCheckoutWorkflow> buyerTerminalCheckoutWorkflowProvider;

  // Yields the ManualCardEntryWorkflow itself; the field name drops the Workflow part that the
  // newInstance() parameter manualCardEntryWorkflow keeps.
  private final Provider<ManualCardEntryWorkflow> manualCardEntryProvider;

  private final Provider<PaymentProcessingEventSink> paymentProcessingEventSinkProvider;

  private final Provider<ReaderTenderPaymentWorkflow> readerTenderPaymentWorkflowProvider;

  // Supplies a TenderCompleter implementation; calls on that interface such as payCashTender or
  // completeTenderAndAuthorize each return a CompleteTenderResult that tells the caller what to
  // show or start next, and cancelPaymentFlow returns a CancelPaymentResult.
  private final Provider<TenderCompleter> completerProvider;

  private final Provider<TenderInEdit> tenderInEditProvider;

  private final Provider<SwipeValidator> swipeValidatorProvider;

  private final Provider<DippedCardTracker> dippedCardTrackerProvider;

  // The field name omits the Maybe prefix of its type MaybeX2SellerScreenRunner; the value is
  // passed through unchanged.
  private final Provider<MaybeX2SellerScreenRunner> x2SellerScreenRunnerProvider;

  private final Provider<Transaction> transactionProvider;

  private final Provider<TutorialCore> tutorialCoreProvider;

  private final Provider<ChangeHudToaster> changeHudToasterProvider;

  private final Provider<CardOnFileSummaryFactory> cardOnFileSummaryFactoryProvider;

  private final Provider<HudToaster> hudToasterProvider;

  private final Provider<PaymentHudToaster> paymentHudToasterProvider;

  // Last argument in every list here; a dependency added to TenderPaymentWorkflow must be added in
  // the matching position to the fields, the constructor's and create()'s parameter lists, get()
  // and newInstance().
  private final Provider<PaymentProcessDecider> paymentProcessDeciderProvider;

  // Stores the providers without calling any of them, so a binding that cannot produce a value
  // only surfaces later, when get() runs.
  public TenderPaymentWorkflow_Factory(Provider<ApiTransactionState> apiTransactionStateProvider,
      Provider<AccountStatusSettings> settingsProvider,
      Provider<OfflineModeMonitor> offlineModeMonitorProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<CardReaderHubUtils> cardReaderHubUtilsProvider,
      Provider<Features> featuresProvider, Provider<TenderOptionMap> tenderOptionMapProvider,
      Provider<BuyerCheckoutWorkflow> buyerCheckoutWorkflowProvider,
      Provider<SelectMethodV2Workflow> selectMethodWorkflowProvider,
      Provider<PayOtherWorkflow> payOtherWorkflowProvider,
      Provider<LegacyCashWorkflow> payCashWorkflowProvider,
      Provider<PasscodeEmployeeManagement> passcodeEmployeeManagementProvider,
      Provider<BuyerTerminalCheckoutWorkflow> buyerTerminalCheckoutWorkflowProvider,
      Provider<ManualCardEntryWorkflow> manualCardEntryProvider,
      Provider<PaymentProcessingEventSink> paymentProcessingEventSinkProvider,
      Provider<ReaderTenderPaymentWorkflow> readerTenderPaymentWorkflowProvider,
      Provider<TenderCompleter> completerProvider, Provider<TenderInEdit> tenderInEditProvider,
      Provider<SwipeValidator> swipeValidatorProvider,
      Provider<DippedCardTracker> dippedCardTrackerProvider,
      Provider<MaybeX2SellerScreenRunner> x2SellerScreenRunnerProvider,
      Provider<Transaction> transactionProvider, Provider<TutorialCore> tutorialCoreProvider,
      Provider<ChangeHudToaster> changeHudToasterProvider,
      Provider<CardOnFileSummaryFactory> cardOnFileSummaryFactoryProvider,
      Provider<HudToaster> hudToasterProvider,
      Provider<PaymentHudToaster> paymentHudToasterProvider,
      Provider<PaymentProcessDecider> paymentProcessDeciderProvider) {
    this.apiTransactionStateProvider = apiTransactionStateProvider;
    this.settingsProvider = settingsProvider;
    this.offlineModeMonitorProvider = offlineModeMonitorProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.cardReaderHubUtilsProvider = cardReaderHubUtilsProvider;
    this.featuresProvider = featuresProvider;
    this.tenderOptionMapProvider = tenderOptionMapProvider;
    this.buyerCheckoutWorkflowProvider = buyerCheckoutWorkflowProvider;
    this.selectMethodWorkflowProvider = selectMethodWorkflowProvider;
    this.payOtherWorkflowProvider = payOtherWorkflowProvider;
    this.payCashWorkflowProvider = payCashWorkflowProvider;
    this.passcodeEmployeeManagementProvider = passcodeEmployeeManagementProvider;
    this.buyerTerminalCheckoutWorkflowProvider = buyerTerminalCheckoutWorkflowProvider;
    this.manualCardEntryProvider = manualCardEntryProvider;
    this.paymentProcessingEventSinkProvider = paymentProcessingEventSinkProvider;
    this.readerTenderPaymentWorkflowProvider = readerTenderPaymentWorkflowProvider;
    this.completerProvider = completerProvider;
    this.tenderInEditProvider = tenderInEditProvider;
    this.swipeValidatorProvider = swipeValidatorProvider;
    this.dippedCardTrackerProvider = dippedCardTrackerProvider;
    this.x2SellerScreenRunnerProvider = x2SellerScreenRunnerProvider;
    this.transactionProvider = transactionProvider;
    this.tutorialCoreProvider = tutorialCoreProvider;
    this.changeHudToasterProvider = changeHudToasterProvider;
    this.cardOnFileSummaryFactoryProvider = cardOnFileSummaryFactoryProvider;
    this.hudToasterProvider = hudToasterProvider;
    this.paymentHudToasterProvider = paymentHudToasterProvider;
    this.paymentProcessDeciderProvider = paymentProcessDeciderProvider;
  }

  // Returns a newly constructed TenderPaymentWorkflow on each call; no instance is cached here, so
  // whether two calls share dependencies such as the Transaction depends solely on the providers'
  // own scoping.
  @Override public TenderPaymentWorkflow get() {
    // Arguments are evaluated left to right, so apiTransactionStateProvider is queried first and
    // paymentProcessDeciderProvider last; if any provider throws, the exception leaves get() at
    // once, the remaining providers are not queried and no workflow is created.
    return newInstance(apiTransactionStateProvider.get(), settingsProvider.get(), offlineModeMonitorProvider.get(), connectivityMonitorProvider.get(), cardReaderHubUtilsProvider.get(), featuresProvider.get(), tenderOptionMapProvider.get(), buyerCheckoutWorkflowProvider.get(), selectMethodWorkflowProvider.get(), payOtherWorkflowProvider.get(), payCashWorkflowProvider.get(), passcodeEmployeeManagementProvider.get(), buyerTerminalCheckoutWorkflowProvider.get(), manualCardEntryProvider.get(), paymentProcessingEventSinkProvider.get(), readerTenderPaymentWorkflowProvider.get(), completerProvider.get(), tenderInEditProvider.get(), swipeValidatorProvider.get(), dippedCardTrackerProvider.get(), x2SellerScreenRunnerProvider.get(), transactionProvider.get(), tutorialCoreProvider.get(), changeHudToasterProvider.get(), cardOnFileSummaryFactoryProvider.get(), hudToasterProvider.get(), paymentHudToasterProvider.get(), paymentProcessDeciderProvider.get());
  }

  // Static shortcut that forwards all twenty-eight providers, in the same order, to the
  // constructor; it performs no validation or caching.
  public static TenderPaymentWorkflow_Factory create(
      Provider<ApiTransactionState> apiTransactionStateProvider,
      Provider<AccountStatusSettings> settingsProvider,
      Provider<OfflineModeMonitor> offlineModeMonitorProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<CardReaderHubUtils> cardReaderHubUtilsProvider,
      Provider<Features> featuresProvider, Provider<TenderOptionMap> tenderOptionMapProvider,
      Provider<BuyerCheckoutWorkflow> buyerCheckoutWorkflowProvider,
      Provider<SelectMethodV2Workflow> selectMethodWorkflowProvider,
      Provider<PayOtherWorkflow> payOtherWorkflowProvider,
      Provider<LegacyCashWorkflow> payCashWorkflowProvider,
      Provider<PasscodeEmployeeManagement> passcodeEmployeeManagementProvider,
      Provider<BuyerTerminalCheckoutWorkflow> buyerTerminalCheckoutWorkflowProvider,
      Provider<ManualCardEntryWorkflow> manualCardEntryProvider,
      Provider<PaymentProcessingEventSink> paymentProcessingEventSinkProvider,
      Provider<ReaderTenderPaymentWorkflow> readerTenderPaymentWorkflowProvider,
      Provider<TenderCompleter> completerProvider, Provider<TenderInEdit> tenderInEditProvider,
      Provider<SwipeValidator> swipeValidatorProvider,
      Provider<DippedCardTracker> dippedCardTrackerProvider,
      Provider<MaybeX2SellerScreenRunner> x2SellerScreenRunnerProvider,
      Provider<Transaction> transactionProvider, Provider<TutorialCore> tutorialCoreProvider,
      Provider<ChangeHudToaster> changeHudToasterProvider,
      Provider<CardOnFileSummaryFactory> cardOnFileSummaryFactoryProvider,
      Provider<HudToaster> hudToasterProvider,
      Provider<PaymentHudToaster> paymentHudToasterProvider,
      Provider<PaymentProcessDecider> paymentProcessDeciderProvider) {
    return new TenderPaymentWorkflow_Factory(apiTransactionStateProvider, settingsProvider, offlineModeMonitorProvider, connectivityMonitorProvider, cardReaderHubUtilsProvider, featuresProvider, tenderOptionMapProvider, buyerCheckoutWorkflowProvider, selectMethodWorkflowProvider, payOtherWorkflowProvider, payCashWorkflowProvider, passcodeEmployeeManagementProvider, buyerTerminalCheckoutWorkflowProvider, manualCardEntryProvider, paymentProcessingEventSinkProvider, readerTenderPaymentWorkflowProvider, completerProvider, tenderInEditProvider, swipeValidatorProvider, dippedCardTrackerProvider, x2SellerScreenRunnerProvider, transactionProvider, tutorialCoreProvider, changeHudToasterProvider, cardOnFileSummaryFactoryProvider, hudToasterProvider, paymentHudToasterProvider, paymentProcessDeciderProvider);
  }

  // Constructs the workflow from resolved values; get() delegates here, and it can also be called
  // directly with hand-built instances, skipping the providers. The arguments are positional, so
  // their order must match the TenderPaymentWorkflow constructor exactly.
  public static TenderPaymentWorkflow newInstance(ApiTransactionState apiTransactionState,
      AccountStatusSettings settings, OfflineModeMonitor offlineModeMonitor,
      ConnectivityMonitor connectivityMonitor, CardReaderHubUtils cardReaderHubUtils,
      Features features, TenderOptionMap tenderOptionMap,
      BuyerCheckoutWorkflow buyerCheckoutWorkflow,
      SelectMethodV2Workflow selectMethodWorkflow, PayOtherWorkflow payOtherWorkflow,
      LegacyCashWorkflow payCashWorkflow, PasscodeEmployeeManagement passcodeEmployeeManagement,
      BuyerTerminalCheckoutWorkflow buyerTerminalCheckoutWorkflow,
      ManualCardEntryWorkflow manualCardEntryWorkflow,
      PaymentProcessingEventSink paymentProcessingEventSink,
      ReaderTenderPaymentWorkflow readerTenderPaymentWorkflow, TenderCompleter completer,
      TenderInEdit tenderInEdit, SwipeValidator swipeValidator,
      DippedCardTracker dippedCardTracker, MaybeX2SellerScreenRunner x2SellerScreenRunner,
      Transaction transaction, TutorialCore tutorialCore, ChangeHudToaster changeHudToaster,
      CardOnFileSummaryFactory cardOnFileSummaryFactory, HudToaster hudToaster,
      PaymentHudToaster paymentHudToaster, PaymentProcessDecider paymentProcessDecider) {
    return new TenderPaymentWorkflow(apiTransactionState, settings, offlineModeMonitor, connectivityMonitor, cardReaderHubUtils, features, tenderOptionMap, buyerCheckoutWorkflow, selectMethodWorkflow, payOtherWorkflow, payCashWorkflow, passcodeEmployeeManagement, buyerTerminalCheckoutWorkflow, manualCardEntryWorkflow, paymentProcessingEventSink, readerTenderPaymentWorkflow, completer, tenderInEdit, swipeValidator, dippedCardTracker, x2SellerScreenRunner, transaction, tutorialCore, changeHudToaster, cardOnFileSummaryFactory, hudToaster, paymentHudToaster, paymentProcessDecider);
  }
}
