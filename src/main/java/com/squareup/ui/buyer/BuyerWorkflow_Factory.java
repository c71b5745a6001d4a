/*
 * Builds BuyerWorkflow instances for Dagger. The constructor stores one javax.inject Provider per
 * dependency without calling any of them. Each get() call then resolves those providers in a fixed
 * order and passes the results to newInstance, which calls the BuyerWorkflow constructor. create()
 * is the static way to wrap a set of providers in a factory, and newInstance lets code that
 * already holds resolved values build a workflow directly. The country code is the one dependency
 * handed on as a Provider rather than as a value.
 */
package com.squareup.ui.buyer;

import com.squareup.CountryCode;
import com.squareup.cardreader.dipper.ActiveCardReader;
import com.squareup.checkoutflow.datamodels.receipt.ReceiptAutoCloseProvider;
import com.squareup.crm.CustomerManagementSettings;
import com.squareup.hudtoaster.HudToaster;
import com.squareup.loyalty.LoyaltySettings;
import com.squareup.payment.PaymentCapturer;
import com.squareup.payment.PostReceiptOperations;
import com.squareup.payment.TenderInEdit;
import com.squareup.payment.TipDeterminerFactory;
import com.squareup.payment.Transaction;
import com.squareup.payment.tender.TenderFactory;
import com.squareup.print.PrinterStations;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.protos.common.Money;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.settings.server.Features;
import com.squareup.text.Formatter;
import com.squareup.ui.buyer.receiptlegacy.BuyerFlowReceiptManager;
import com.squareup.ui.settings.signatureAndReceipt.SkipReceiptScreenSettings;
import com.squareup.util.Res;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps no state beyond the twenty-one providers, so one factory can serve any number of get()
 * calls. Whether two workflows share a dependency depends on how each provider is scoped, since
 * every call asks each provider again.
 */
public final class BuyerWorkflow_Factory implements Factory<BuyerWorkflow> {
  private final Provider<PrinterStations> printerStationsProvider;

  private final Provider<Transaction> transactionProvider;

  private final Provider<TipDeterminerFactory> tipDeterminerFactoryProvider;

  private final Provider<Features> featuresProvider;

  private final Provider<ActiveCardReader> activeCardReaderProvider;

  private final Provider<TenderInEdit> tenderInEditProvider;

  private final Provider<PaymentCapturer> paymentCapturerProvider;

  private final Provider<Res> resProvider;

  private final Provider<PostReceiptOperations> postReceiptOperationsProvider;

  private final Provider<SkipReceiptScreenSettings> skipReceiptScreenSettingsProvider;

  /**
   * Supplies AccountStatusSettings; it is passed to the BuyerWorkflow parameter named settings,
   * not to a field of that type name.
   */
  private final Provider<AccountStatusSettings> settingsProvider;

  private final Provider<HudToaster> hudToasterProvider;

  private final Provider<TenderFactory> tenderFactoryProvider;

  /**
   * Formatter for Money values, resolved on each get() like the others.
   */
  private final Provider<Formatter<Money>> moneyFormatterProvider;

  /**
   * Despite its name, this field is a Provider whose get() returns a ReceiptAutoCloseProvider
   * object, and that object is what the workflow receives.
   */
  private final Provider<ReceiptAutoCloseProvider> receiptAutoCloseProvider;

  private final Provider<BuyerFlowReceiptManager> buyerFlowReceiptManagerProvider;

  /**
   * Never resolved in this class; get() forwards the Provider itself, so BuyerWorkflow decides
   * when, and how often, to read the country code.
   */
  private final Provider<CountryCode> countryCodeProvider;

  /**
   * Provider whose get() yields a DisplayNameProvider instance for the workflow.
   */
  private final Provider<DisplayNameProvider> displayNameProvider;

  private final Provider<CurrencyCode> currencyCodeProvider;

  private final Provider<LoyaltySettings> loyaltySettingsProvider;

  private final Provider<CustomerManagementSettings> customerManagementSettingsProvider;

  /**
   * Arguments are positional and appear in the same order here, in create and in newInstance.
   * Reordering one list without the others would wire dependencies to the wrong parameters
   * wherever two of them share a type.
   */
  public BuyerWorkflow_Factory(
      javax.inject.Provider<com.squareup.print.PrinterStations> printerStationsProvider,
      javax.inject.Provider<com.squareup.payment.Transaction> transactionProvider,
      javax.inject.Provider<com.squareup.payment.TipDeterminerFactory> tipDeterminerFactoryProvider,
      javax.inject.Provider<com.squareup.settings.server.Features> featuresProvider,
      javax.inject.Provider<com.squareup.cardreader.dipper.ActiveCardReader>
          activeCardReaderProvider,
      javax.inject.Provider<TenderInEdit> tenderInEditProvider,
      javax.inject.Provider<com.squareup.payment.PaymentCapturer> paymentCapturerProvider,
      javax.inject.Provider<Res> resProvider,
      javax.inject.Provider<PostReceiptOperations> postReceiptOperationsProvider,
      javax.inject.Provider<SkipReceiptScreenSettings> skipReceiptScreenSettingsProvider,
      javax.inject.Provider<AccountStatusSettings> settingsProvider,
      javax.inject.Provider<HudToaster> hudToasterProvider,
      javax.inject.Provider<TenderFactory> tenderFactoryProvider,
      javax.inject.Provider<Formatter<Money>> moneyFormatterProvider,
      javax.inject.Provider<ReceiptAutoCloseProvider> receiptAutoCloseProvider,
      javax.inject.Provider<BuyerFlowReceiptManager> buyerFlowReceiptManagerProvider,
      javax.inject.Provider<CountryCode> countryCodeProvider,
      javax.inject.Provider<DisplayNameProvider> displayNameProvider,
      javax.inject.Provider<CurrencyCode> currencyCodeProvider,
      javax.inject.Provider<LoyaltySettings> loyaltySettingsProvider,
      javax.inject.Provider<CustomerManagementSettings> customerManagementSettingsProvider) {
    // Providers are stored as given with no null check, so a null provider fails only when get()
    // calls it.
    this.printerStationsProvider = printerStationsProvider;

    this.transactionProvider = transactionProvider;

    this.tipDeterminerFactoryProvider = tipDeterminerFactoryProvider;

    this.featuresProvider = featuresProvider;

    this.activeCardReaderProvider = activeCardReaderProvider;

    this.tenderInEditProvider = tenderInEditProvider;

    this.paymentCapturerProvider = paymentCapturerProvider;

    this.resProvider = resProvider;

    this.postReceiptOperationsProvider = postReceiptOperationsProvider;

    this.skipReceiptScreenSettingsProvider = skipReceiptScreenSettingsProvider;

    this.settingsProvider = settingsProvider;

    this.hudToasterProvider = hudToasterProvider;

    this.tenderFactoryProvider = tenderFactoryProvider;

    this.moneyFormatterProvider = moneyFormatterProvider;

    this.receiptAutoCloseProvider = receiptAutoCloseProvider;

    this.buyerFlowReceiptManagerProvider = buyerFlowReceiptManagerProvider;

    this.countryCodeProvider = countryCodeProvider;

    this.displayNameProvider = displayNameProvider;

    this.currencyCodeProvider = currencyCodeProvider;

    this.loyaltySettingsProvider = loyaltySettingsProvider;

    this.customerManagementSettingsProvider = customerManagementSettingsProvider;
  }

  @Override
  public BuyerWorkflow get() {
    // Resolves every provider on each call, left to right in argument order, so any side effects
    // of the providers happen in that order. The seventeenth argument, countryCodeProvider, is
    // passed without get(), which matches the Provider<CountryCode> parameter of newInstance.
    return newInstance(
        printerStationsProvider.get(),
        transactionProvider.get(),
        tipDeterminerFactoryProvider.get(),
        featuresProvider.get(),
        activeCardReaderProvider.get(),
        tenderInEditProvider.get(),
        paymentCapturerProvider.get(),
        resProvider.get(),
        postReceiptOperationsProvider.get(),
        skipReceiptScreenSettingsProvider.get(),
        settingsProvider.get(),
        hudToasterProvider.get(),
        tenderFactoryProvider.get(),
        moneyFormatterProvider.get(),
        receiptAutoCloseProvider.get(),
        buyerFlowReceiptManagerProvider.get(),
        countryCodeProvider,
        displayNameProvider.get(),
        currencyCodeProvider.get(),
        loyaltySettingsProvider.get(),
        customerManagementSettingsProvider.get());
  }

  /**
   * Adds no logic of its own; it only forwards the providers to the constructor, keeping the same
   * order.
   */
  public static BuyerWorkflow_Factory create(
      Provider<PrinterStations> printerStationsProvider,
      Provider<Transaction> transactionProvider,
      Provider<TipDeterminerFactory> tipDeterminerFactoryProvider,
      Provider<Features> featuresProvider,
      Provider<ActiveCardReader> activeCardReaderProvider,
      Provider<TenderInEdit> tenderInEditProvider,
      Provider<PaymentCapturer> paymentCapturerProvider,
      Provider<Res> resProvider,
      Provider<PostReceiptOperations> postReceiptOperationsProvider,
      Provider<SkipReceiptScreenSettings> skipReceiptScreenSettingsProvider,
      Provider<AccountStatusSettings> settingsProvider,
      Provider<HudToaster> hudToasterProvider,
      Provider<TenderFactory> tenderFactoryProvider,
      Provider<Formatter<Money>> moneyFormatterProvider,
      Provider<ReceiptAutoCloseProvider> receiptAutoCloseProvider,
      Provider<BuyerFlowReceiptManager> buyerFlowReceiptManagerProvider,
      Provider<CountryCode> countryCodeProvider,
      Provider<DisplayNameProvider> displayNameProvider,
      Provider<CurrencyCode> currencyCodeProvider,
      Provider<LoyaltySettings> loyaltySettingsProvider,
      Provider<CustomerManagementSettings> customerManagementSettingsProvider) {
    return new BuyerWorkflow_Factory(
        printerStationsProvider,
        transactionProvider,
        tipDeterminerFactoryProvider,
        featuresProvider,
        activeCardReaderProvider,
        tenderInEditProvider,
        paymentCapturerProvider,
        resProvider,
        postReceiptOperationsProvider,
        skipReceiptScreenSettingsProvider,
        settingsProvider,
        hudToasterProvider,
        tenderFactoryProvider,
        moneyFormatterProvider,
        receiptAutoCloseProvider,
        buyerFlowReceiptManagerProvider,
        countryCodeProvider,
        displayNameProvider,
        currencyCodeProvider,
        loyaltySettingsProvider,
        customerManagementSettingsProvider);
  }

  /**
   * Takes already-resolved values, except the country code, which stays a Provider. It adds
   * nothing to the constructor call, so any validation of these values happens inside
   * BuyerWorkflow.
   */
  public static BuyerWorkflow newInstance(
      PrinterStations printerStations,
      Transaction transaction,
      TipDeterminerFactory tipDeterminerFactory,
      Features features,
      ActiveCardReader activeCardReader,
      TenderInEdit tenderInEdit,
      PaymentCapturer paymentCapturer,
      Res res,
      PostReceiptOperations postReceiptOperations,
      SkipReceiptScreenSettings skipReceiptScreenSettings,
      AccountStatusSettings settings,
      HudToaster hudToaster,
      TenderFactory tenderFactory,
      Formatter<Money> moneyFormatter,
      ReceiptAutoCloseProvider receiptAutoCloseProvider,
      BuyerFlowReceiptManager buyerFlowReceiptManager,
      Provider<CountryCode> countryCodeProvider,
      DisplayNameProvider displayNameProvider,
      CurrencyCode currencyCode,
      LoyaltySettings loyaltySettings,
      CustomerManagementSettings customerManagementSettings) {
    // Argument order mirrors the parameter list exactly; a new dependency has to be added in the
    // same position here, in get(), in create and in the constructor.
    return new BuyerWorkflow(
        printerStations,
        transaction,
        tipDeterminerFactory,
        features,
        activeCardReader,
        tenderInEdit,
        paymentCapturer,
        res,
        postReceiptOperations,
        skipReceiptScreenSettings,
        settings,
        hudToaster,
        tenderFactory,
        moneyFormatter,
        receiptAutoCloseProvider,
        buyerFlowReceiptManager,
        countryCodeProvider,
        displayNameProvider,
        currencyCode,
        loyaltySettings,
        customerManagementSettings);
  }
}
