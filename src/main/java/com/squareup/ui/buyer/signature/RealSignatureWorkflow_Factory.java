/*
 * Supplies Dagger with RealSignatureWorkflow instances built from twelve dependencies: device,
 * transaction, buyer locale, tutorial core, account settings, money formatting, percentage
 * formatting, tip determination, analytics, action bar text and country code. The constructor and
 * create only store providers. get resolves them and delegates to newInstance, which calls the
 * workflow constructor. The constructor, create, get and newInstance all list the dependencies in
 * the same order, so a dependency added to or removed from one must be changed in all four.
 */
package com.squareup.ui.buyer.signature;

import com.squareup.CountryCode;
import com.squareup.analytics.Analytics;
import com.squareup.buyer.language.BuyerLocaleOverride;
import com.squareup.money.MoneyLocaleFormatter;
import com.squareup.money.MoneyLocaleHelper;
import com.squareup.payment.TipDeterminerFactory;
import com.squareup.payment.Transaction;
import com.squareup.settings.server.AccountStatusSettings;
import com.squareup.text.PercentageFormatterFactory;
import com.squareup.tutorialv2.TutorialCore;
import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator;
import com.squareup.util.Device;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one provider per constructor argument of RealSignatureWorkflow. None of them is resolved
 * until get runs.
 */
public final class RealSignatureWorkflow_Factory implements Factory<RealSignatureWorkflow> {
  private final Provider<Device> deviceProvider;

  private final Provider<Transaction> transactionProvider;

  private final Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider;

  private final Provider<TutorialCore> tutorialCoreProvider;

  private final Provider<AccountStatusSettings> settingsProvider;

  private final Provider<MoneyLocaleHelper> moneyLocaleHelperProvider;

  private final Provider<TipDeterminerFactory> tipDeterminerFactoryProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<BuyerActionBarTextCreator> textCreatorProvider;

  private final Provider<CountryCode> countryCodeProvider;

  private final Provider<MoneyLocaleFormatter> moneyLocaleFormatterProvider;

  private final Provider<PercentageFormatterFactory> percentageFormatterFactoryProvider;

  public RealSignatureWorkflow_Factory(
      Provider<Device> deviceProvider,
      Provider<Transaction> transactionProvider,
      Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider,
      Provider<TutorialCore> tutorialCoreProvider,
      Provider<AccountStatusSettings> settingsProvider,
      Provider<MoneyLocaleHelper> moneyLocaleHelperProvider,
      Provider<TipDeterminerFactory> tipDeterminerFactoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BuyerActionBarTextCreator> textCreatorProvider,
      Provider<CountryCode> countryCodeProvider,
      Provider<MoneyLocaleFormatter> moneyLocaleFormatterProvider,
      Provider<PercentageFormatterFactory> percentageFormatterFactoryProvider) {
    this.deviceProvider = deviceProvider;
    this.transactionProvider = transactionProvider;
    this.buyerLocaleOverrideProvider = buyerLocaleOverrideProvider;
    this.tutorialCoreProvider = tutorialCoreProvider;
    this.settingsProvider = settingsProvider;
    this.moneyLocaleHelperProvider = moneyLocaleHelperProvider;
    this.tipDeterminerFactoryProvider = tipDeterminerFactoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.textCreatorProvider = textCreatorProvider;
    this.countryCodeProvider = countryCodeProvider;
    this.moneyLocaleFormatterProvider = moneyLocaleFormatterProvider;
    this.percentageFormatterFactoryProvider = percentageFormatterFactoryProvider;
  }

  /**
   * Resolves eleven of the twelve providers on each call, so every call yields a new workflow
   * built from whatever those providers return at that moment.
   */
  @Override
  public RealSignatureWorkflow get() {
    // countryCodeProvider is passed through as the provider itself rather than a resolved value,
    // matching newInstance's Provider<CountryCode> parameter. No CountryCode is fetched while the
    // factory builds the workflow.
    return newInstance(
        deviceProvider.get(),
        transactionProvider.get(),
        buyerLocaleOverrideProvider.get(),
        tutorialCoreProvider.get(),
        settingsProvider.get(),
        moneyLocaleHelperProvider.get(),
        tipDeterminerFactoryProvider.get(),
        analyticsProvider.get(),
        textCreatorProvider.get(),
        countryCodeProvider,
        moneyLocaleFormatterProvider.get(),
        percentageFormatterFactoryProvider.get());
  }

  /**
   * Wraps the twelve providers without resolving any of them. The returned factory does no work
   * until get is called.
   */
  public static RealSignatureWorkflow_Factory create(
      Provider<Device> deviceProvider,
      Provider<Transaction> transactionProvider,
      Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider,
      Provider<TutorialCore> tutorialCoreProvider,
      Provider<AccountStatusSettings> settingsProvider,
      Provider<MoneyLocaleHelper> moneyLocaleHelperProvider,
      Provider<TipDeterminerFactory> tipDeterminerFactoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BuyerActionBarTextCreator> textCreatorProvider,
      Provider<CountryCode> countryCodeProvider,
      Provider<MoneyLocaleFormatter> moneyLocaleFormatterProvider,
      Provider<PercentageFormatterFactory> percentageFormatterFactoryProvider) {
    return new RealSignatureWorkflow_Factory(
        deviceProvider,
        transactionProvider,
        buyerLocaleOverrideProvider,
        tutorialCoreProvider,
        settingsProvider,
        moneyLocaleHelperProvider,
        tipDeterminerFactoryProvider,
        analyticsProvider,
        textCreatorProvider,
        countryCodeProvider,
        moneyLocaleFormatterProvider,
        percentageFormatterFactoryProvider);
  }

  /**
   * Mirrors the workflow constructor exactly, including its one Provider parameter. It can build a
   * workflow from plain values for the other eleven dependencies.
   */
  public static RealSignatureWorkflow newInstance(Device device, Transaction transaction,
      BuyerLocaleOverride buyerLocaleOverride, TutorialCore tutorialCore,
      AccountStatusSettings settings, MoneyLocaleHelper moneyLocaleHelper,
      TipDeterminerFactory tipDeterminerFactory, Analytics analytics,
      BuyerActionBarTextCreator textCreator, Provider<CountryCode> countryCodeProvider,
      MoneyLocaleFormatter moneyLocaleFormatter,
      PercentageFormatterFactory percentageFormatterFactory) {
    return new RealSignatureWorkflow(
        device,
        transaction,
        buyerLocaleOverride,
        tutorialCore,
        settings,
        moneyLocaleHelper,
        tipDeterminerFactory,
        analytics,
        textCreator,
        countryCodeProvider,
        moneyLocaleFormatter,
        percentageFormatterFactory);
  }
}
