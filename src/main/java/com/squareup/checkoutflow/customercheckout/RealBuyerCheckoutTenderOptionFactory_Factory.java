/*
 * Supplies RealBuyerCheckoutTenderOptionFactory instances to Dagger. It takes four providers and
 * passes the application, buyer checkout workflow and country code as resolved values. The tender
 * payment result handler goes in as a Lazy instead, so it is not built when the factory is built.
 * The static create builds this factory, and newInstance builds the target from ready values.
 */
package com.squareup.checkoutflow.customercheckout;

import android.app.Application;

import com.squareup.CountryCode;
import com.squareup.buyercheckout.BuyerCheckoutWorkflow;
import com.squareup.tenderpayment.TenderPaymentResultHandler;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealBuyerCheckoutTenderOptionFactory_Factory implements Factory<RealBuyerCheckoutTenderOptionFactory> {
  private final Provider<Application> applicationProvider;

  private final Provider<BuyerCheckoutWorkflow> buyerCheckoutWorkflowProvider;

  /**
   * Unlike the other providers, this one is never called directly in get; it is only wrapped in a
   * Lazy.
   */
  private final Provider<TenderPaymentResultHandler> tenderPaymentResultHandlerProvider;

  private final Provider<CountryCode> countryCodeProvider;

  public RealBuyerCheckoutTenderOptionFactory_Factory(Provider<Application> applicationProvider,
      Provider<BuyerCheckoutWorkflow> buyerCheckoutWorkflowProvider,
      Provider<TenderPaymentResultHandler> tenderPaymentResultHandlerProvider,
      Provider<CountryCode> countryCodeProvider) {
    this.applicationProvider = applicationProvider;
    this.buyerCheckoutWorkflowProvider = buyerCheckoutWorkflowProvider;
    this.tenderPaymentResultHandlerProvider = tenderPaymentResultHandlerProvider;
    this.countryCodeProvider = countryCodeProvider;
  }

  @Override
  public RealBuyerCheckoutTenderOptionFactory get() {
    // DoubleCheck.lazy defers the handler until the built object first calls get on the Lazy.
    // After that, the same Lazy returns its cached handler, while a later call to this get makes a
    // new Lazy. The other three providers are resolved right away.
    return newInstance(applicationProvider.get(), buyerCheckoutWorkflowProvider.get(), DoubleCheck.lazy(tenderPaymentResultHandlerProvider), countryCodeProvider.get());
  }

  public static RealBuyerCheckoutTenderOptionFactory_Factory create(
      Provider<Application> applicationProvider,
      Provider<BuyerCheckoutWorkflow> buyerCheckoutWorkflowProvider,
      Provider<TenderPaymentResultHandler> tenderPaymentResultHandlerProvider,
      Provider<CountryCode> countryCodeProvider) {
    return new RealBuyerCheckoutTenderOptionFactory_Factory(applicationProvider, buyerCheckoutWorkflowProvider, tenderPaymentResultHandlerProvider, countryCodeProvider);
  }

  /**
   * The handler parameter is a Lazy rather than the handler itself, so callers that use this
   * method directly must wrap it themselves.
   */
  public static RealBuyerCheckoutTenderOptionFactory newInstance(Application application,
      BuyerCheckoutWorkflow buyerCheckoutWorkflow,
      Lazy<TenderPaymentResultHandler> tenderPaymentResultHandler, CountryCode countryCode) {
    return new RealBuyerCheckoutTenderOptionFactory(application, buyerCheckoutWorkflow, tenderPaymentResultHandler, countryCode);
  }
}
