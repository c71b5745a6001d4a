/*
 * Builds RealBillTipWorkflow instances for Dagger from seven injected providers. create wraps the
 * providers in a factory, and get resolves six of them at call time and passes them, along with
 * the still-unresolved country code provider, to newInstance, which calls the constructor. No
 * instance is cached, so each get call builds a new workflow with freshly requested dependencies.
 * newInstance can also be called directly when the dependencies are already resolved.
 */
package com.squareup.ui.buyer.tip;

import com.squareup.CountryCode;
import com.squareup.buyer.language.BuyerLocaleOverride;
import com.squareup.buyer.language.GlobalStateBuyerLanguageSelectionWorkflow;
import com.squareup.checkoutflow.core.tip.TipWorkflow;
import com.squareup.payment.Transaction;
import com.squareup.settings.server.Features;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealBillTipWorkflow_Factory implements Factory<RealBillTipWorkflow> {
  /**
   * Providers are stored unresolved, so creating the factory builds none of the dependencies; they
   * are first requested when get runs.
   */
  private final Provider<Transaction> transactionProvider;

  private final Provider<TipReaderHandler> tipReaderHandlerProvider;

  private final Provider<TipWorkflow> tipWorkflowProvider;

  private final Provider<GlobalStateBuyerLanguageSelectionWorkflow> buyerLanguageWorkflowProvider;

  private final Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider;

  private final Provider<Features> featuresProvider;

  /**
   * Kept as a Provider and handed through unchanged, so the workflow reads the country code itself
   * rather than receiving a value fixed at construction.
   */
  private final Provider<CountryCode> countryCodeProvider;

  public RealBillTipWorkflow_Factory(Provider<Transaction> transactionProvider,
      Provider<TipReaderHandler> tipReaderHandlerProvider,
      Provider<TipWorkflow> tipWorkflowProvider,
      Provider<GlobalStateBuyerLanguageSelectionWorkflow> buyerLanguageWorkflowProvider,
      Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider, Provider<Features> featuresProvider,
      Provider<CountryCode> countryCodeProvider) {
    this.transactionProvider = transactionProvider;
    this.tipReaderHandlerProvider = tipReaderHandlerProvider;
    this.tipWorkflowProvider = tipWorkflowProvider;
    this.buyerLanguageWorkflowProvider = buyerLanguageWorkflowProvider;
    this.buyerLocaleOverrideProvider = buyerLocaleOverrideProvider;
    this.featuresProvider = featuresProvider;
    this.countryCodeProvider = countryCodeProvider;
  }

  @Override
  public RealBillTipWorkflow get() {
    // Six providers are resolved on every call, in constructor order; countryCodeProvider is
    // passed without calling get, leaving it to the workflow to decide when the value is read.
    return newInstance(transactionProvider.get(), tipReaderHandlerProvider.get(), tipWorkflowProvider.get(), buyerLanguageWorkflowProvider.get(), buyerLocaleOverrideProvider.get(), featuresProvider.get(), countryCodeProvider);
  }

  public static RealBillTipWorkflow_Factory create(
      Provider<Transaction> transactionProvider,
      Provider<TipReaderHandler> tipReaderHandlerProvider,
      Provider<TipWorkflow> tipWorkflowProvider,
      Provider<GlobalStateBuyerLanguageSelectionWorkflow> buyerLanguageWorkflowProvider,
      Provider<BuyerLocaleOverride> buyerLocaleOverrideProvider,
      Provider<Features> featuresProvider,
      Provider<CountryCode> countryCodeProvider) {
    // Static entry point equivalent to the constructor; the providers must come in the same order
    // as the RealBillTipWorkflow constructor parameters.
    return new RealBillTipWorkflow_Factory(transactionProvider, tipReaderHandlerProvider, tipWorkflowProvider, buyerLanguageWorkflowProvider, buyerLocaleOverrideProvider, featuresProvider, countryCodeProvider);
  }

  public static RealBillTipWorkflow newInstance(Transaction transaction,
      TipReaderHandler tipReaderHandler, TipWorkflow tipWorkflow,
      GlobalStateBuyerLanguageSelectionWorkflow buyerLanguageWorkflow,
      BuyerLocaleOverride buyerLocaleOverride, Features features,
      Provider<CountryCode> countryCodeProvider) {
    // Construction path with no providers involved except the country code, so callers holding
    // resolved dependencies skip the factory entirely.
    return new RealBillTipWorkflow(transaction, tipReaderHandler, tipWorkflow, buyerLanguageWorkflow, buyerLocaleOverride, features, countryCodeProvider);
  }
}
