/*
 * Builds RealPaymentViewFactory objects for Dagger's dependency graph from twelve javax.inject
 * providers, one for each RealPaymentViewFactory constructor argument. The constructor and
 * create() only store the providers, so no dependency is resolved until get() is called. Each
 * get() pulls one value from every provider and hands them to newInstance(), which calls the
 * RealPaymentViewFactory constructor, so every get() yields a newly constructed object.
 * newInstance() can also be called directly with ready-made values, skipping the providers. The
 * argument order is the same in the constructor, create(), get() and newInstance(), and it must
 * stay aligned with the RealPaymentViewFactory constructor.
 */
package com.squareup.tenderpayment;

import com.squareup.buyercheckout.BuyerCartCoordinator;
import com.squareup.buyercheckout.PaymentPromptCoordinator;
import com.squareup.buyerterminalcheckout.BuyerTerminalCheckoutViewFactory;
import com.squareup.checkoutflow.BlockedByBuyerFacingDisplayViewFactory;
import com.squareup.checkoutflow.cash.PayCashViewFactory;
import com.squareup.checkoutflow.core.orderpaymentui.OrderPaymentViewFactory;
import com.squareup.checkoutflow.core.selectpaymentmethod.SelectPaymentMethodViewFactory;
import com.squareup.checkoutflow.payother.PayOtherViewFactory;
import com.squareup.checkoutflow.selecttender.SelectTenderViewFactory;
import com.squareup.checkoutflow.separatetender.SeparateTenderViewFactory;
import com.squareup.tenderpayment.sellercashreceived.SoloSellerCashReceivedLayoutRunner;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

import shadow.com.squareup.workflow.WorkflowViewFactory;

/**
 * Silences unchecked and raw-type warnings across the whole class, which covers generic provider
 * types such as the Set of WorkflowViewFactory; real type errors are still reported.
 */
@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class RealPaymentViewFactory_Factory implements Factory<RealPaymentViewFactory> {
  // Each field keeps a provider rather than a resolved value, so a dependency is looked up only
  // when get() runs, and it is looked up again on every get() call.
  private final Provider<SelectPaymentMethodViewFactory> selectMethodFactoryProvider;

  private final Provider<SoloSellerCashReceivedLayoutRunner.Factory> soloSellerCashReceivedLayoutRunnerFactoryProvider;

  private final Provider<BuyerCartCoordinator.Factory> buyerCartFactoryProvider;

  // Despite its name, this provider yields PaymentPromptCoordinator.Factory, the nested factory
  // type, not a coordinator; newInstance() names the matching parameter
  // paymentPromptCoordinatorFactory.
  private final Provider<PaymentPromptCoordinator.Factory> paymentPromptCoordinatorProvider;

  private final Provider<SeparateTenderViewFactory> separateTenderViewFactoryProvider;

  // Supplies the whole Set in one get() call; this class passes the set on to
  // RealPaymentViewFactory as it arrives, without reading it or building a new one.
  private final Provider<Set<WorkflowViewFactory>> viewFactoriesProvider;

  private final Provider<SelectTenderViewFactory> selectTenderViewFactoryProvider;

  private final Provider<BlockedByBuyerFacingDisplayViewFactory> blockedByBuyerFacingDisplayViewFactoryProvider;

  private final Provider<PayCashViewFactory> payCashViewFactoryProvider;

  private final Provider<PayOtherViewFactory> payOtherViewFactoryProvider;

  private final Provider<OrderPaymentViewFactory> orderPaymentViewFactoryProvider;

  private final Provider<BuyerTerminalCheckoutViewFactory> buyerTerminalCheckoutViewFactoryProvider;

  // Only stores the twelve providers and calls none of them, so building this factory triggers no
  // dependency lookups.
  public RealPaymentViewFactory_Factory(
      Provider<SelectPaymentMethodViewFactory> selectMethodFactoryProvider,
      Provider<SoloSellerCashReceivedLayoutRunner.Factory> soloSellerCashReceivedLayoutRunnerFactoryProvider,
      Provider<BuyerCartCoordinator.Factory> buyerCartFactoryProvider,
      Provider<PaymentPromptCoordinator.Factory> paymentPromptCoordinatorProvider,
      Provider<SeparateTenderViewFactory> separateTenderViewFactoryProvider,
      Provider<Set<WorkflowViewFactory>> viewFactoriesProvider,
      Provider<SelectTenderViewFactory> selectTenderViewFactoryProvider,
      Provider<BlockedByBuyerFacingDisplayViewFactory> blockedByBuyerFacingDisplayViewFactoryProvider,
      Provider<PayCashViewFactory> payCashViewFactoryProvider,
      Provider<PayOtherViewFactory> payOtherViewFactoryProvider,
      Provider<OrderPaymentViewFactory> orderPaymentViewFactoryProvider,
      Provider<BuyerTerminalCheckoutViewFactory> buyerTerminalCheckoutViewFactoryProvider) {
    this.selectMethodFactoryProvider = selectMethodFactoryProvider;
    this.soloSellerCashReceivedLayoutRunnerFactoryProvider = soloSellerCashReceivedLayoutRunnerFactoryProvider;
    this.buyerCartFactoryProvider = buyerCartFactoryProvider;
    this.paymentPromptCoordinatorProvider = paymentPromptCoordinatorProvider;
    this.separateTenderViewFactoryProvider = separateTenderViewFactoryProvider;
    this.viewFactoriesProvider = viewFactoriesProvider;
    this.selectTenderViewFactoryProvider = selectTenderViewFactoryProvider;
    this.blockedByBuyerFacingDisplayViewFactoryProvider = blockedByBuyerFacingDisplayViewFactoryProvider;
    this.payCashViewFactoryProvider = payCashViewFactoryProvider;
    this.payOtherViewFactoryProvider = payOtherViewFactoryProvider;
    this.orderPaymentViewFactoryProvider = orderPaymentViewFactoryProvider;
    this.buyerTerminalCheckoutViewFactoryProvider = buyerTerminalCheckoutViewFactoryProvider;
  }

  // Resolves all twelve dependencies and builds a new RealPaymentViewFactory on every call;
  // nothing is cached here, so any sharing of dependencies between calls depends on how each
  // provider is scoped.
  @Override public RealPaymentViewFactory get() {
    // Java evaluates these arguments left to right, so the providers are queried in field order;
    // if one throws, the later ones are never queried and no factory object is returned.
    return newInstance(selectMethodFactoryProvider.get(), soloSellerCashReceivedLayoutRunnerFactoryProvider.get(), buyerCartFactoryProvider.get(), paymentPromptCoordinatorProvider.get(), separateTenderViewFactoryProvider.get(), viewFactoriesProvider.get(), selectTenderViewFactoryProvider.get(), blockedByBuyerFacingDisplayViewFactoryProvider.get(), payCashViewFactoryProvider.get(), payOtherViewFactoryProvider.get(), orderPaymentViewFactoryProvider.get(), buyerTerminalCheckoutViewFactoryProvider.get());
  }

  // Static equivalent of the constructor with the same parameter order; it adds no checks and no
  // caching.
  public static RealPaymentViewFactory_Factory create(
      Provider<SelectPaymentMethodViewFactory> selectMethodFactoryProvider,
      Provider<SoloSellerCashReceivedLayoutRunner.Factory> soloSellerCashReceivedLayoutRunnerFactoryProvider,
      Provider<BuyerCartCoordinator.Factory> buyerCartFactoryProvider,
      Provider<PaymentPromptCoordinator.Factory> paymentPromptCoordinatorProvider,
      Provider<SeparateTenderViewFactory> separateTenderViewFactoryProvider,
      Provider<Set<WorkflowViewFactory>> viewFactoriesProvider,
      Provider<SelectTenderViewFactory> selectTenderViewFactoryProvider,
      Provider<BlockedByBuyerFacingDisplayViewFactory> blockedByBuyerFacingDisplayViewFactoryProvider,
      Provider<PayCashViewFactory> payCashViewFactoryProvider,
      Provider<PayOtherViewFactory> payOtherViewFactoryProvider,
      Provider<OrderPaymentViewFactory> orderPaymentViewFactoryProvider,
      Provider<BuyerTerminalCheckoutViewFactory> buyerTerminalCheckoutViewFactoryProvider) {
    return new RealPaymentViewFactory_Factory(selectMethodFactoryProvider, soloSellerCashReceivedLayoutRunnerFactoryProvider, buyerCartFactoryProvider, paymentPromptCoordinatorProvider, separateTenderViewFactoryProvider, viewFactoriesProvider, selectTenderViewFactoryProvider, blockedByBuyerFacingDisplayViewFactoryProvider, payCashViewFactoryProvider, payOtherViewFactoryProvider, orderPaymentViewFactoryProvider, buyerTerminalCheckoutViewFactoryProvider);
  }

  // Builds the object from values that are already resolved; get() routes through here so
  // construction lives in one place, and callers holding concrete instances can use it without
  // providers.
  public static RealPaymentViewFactory newInstance(
      SelectPaymentMethodViewFactory selectMethodFactory, SoloSellerCashReceivedLayoutRunner.Factory soloSellerCashReceivedLayoutRunnerFactory,
      BuyerCartCoordinator.Factory buyerCartFactory,
      PaymentPromptCoordinator.Factory paymentPromptCoordinatorFactory,
      SeparateTenderViewFactory separateTenderViewFactory, Set<WorkflowViewFactory> viewFactories,
      SelectTenderViewFactory selectTenderViewFactory,
      BlockedByBuyerFacingDisplayViewFactory blockedByBuyerFacingDisplayViewFactory,
      PayCashViewFactory payCashViewFactory, PayOtherViewFactory payOtherViewFactory,
      OrderPaymentViewFactory orderPaymentViewFactory,
      BuyerTerminalCheckoutViewFactory buyerTerminalCheckoutViewFactory) {
    return new RealPaymentViewFactory(selectMethodFactory, soloSellerCashReceivedLayoutRunnerFactory, buyerCartFactory, paymentPromptCoordinatorFactory, separateTenderViewFactory, viewFactories, selectTenderViewFactory, blockedByBuyerFacingDisplayViewFactory, payCashViewFactory, payOtherViewFactory, orderPaymentViewFactory, buyerTerminalCheckoutViewFactory);
  }
}
