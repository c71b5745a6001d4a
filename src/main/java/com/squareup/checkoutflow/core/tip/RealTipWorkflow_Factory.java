/*
 * Supplies RealTipWorkflow instances to Dagger. It pulls a currency code, money locale helper,
 * device, analytics and buyer action bar text creator from five providers and passes them to the
 * workflow's constructor. The instance method get reads every provider on each call. The static
 * create builds the factory itself, and the static newInstance builds the workflow directly from
 * ready values.
 */
package com.squareup.checkoutflow.core.tip;

import com.squareup.analytics.Analytics;
import com.squareup.money.MoneyLocaleHelper;
import com.squareup.protos.common.CurrencyCode;
import com.squareup.ui.buyer.actionbar.BuyerActionBarTextCreator;
import com.squareup.util.Device;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one provider for each constructor argument of RealTipWorkflow; none are resolved until get
 * is called.
 */
public final class RealTipWorkflow_Factory implements Factory<RealTipWorkflow> {
  private final Provider<CurrencyCode> currencyCodeProvider;

  private final Provider<MoneyLocaleHelper> moneyLocaleHelperProvider;

  private final Provider<Device> deviceProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<BuyerActionBarTextCreator> buyerActionBarTextCreatorProvider;

  public RealTipWorkflow_Factory(Provider<CurrencyCode> currencyCodeProvider,
      Provider<MoneyLocaleHelper> moneyLocaleHelperProvider, Provider<Device> deviceProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BuyerActionBarTextCreator> buyerActionBarTextCreatorProvider) {
    this.currencyCodeProvider = currencyCodeProvider;
    this.moneyLocaleHelperProvider = moneyLocaleHelperProvider;
    this.deviceProvider = deviceProvider;
    this.analyticsProvider = analyticsProvider;
    this.buyerActionBarTextCreatorProvider = buyerActionBarTextCreatorProvider;
  }

  @Override
  public RealTipWorkflow get() {
    // Every call asks each provider again, so whether two workflows share a dependency depends on
    // how that provider is scoped. The values pass in the constructor's order.
    return newInstance(currencyCodeProvider.get(), moneyLocaleHelperProvider.get(), deviceProvider.get(), analyticsProvider.get(), buyerActionBarTextCreatorProvider.get());
  }

  public static RealTipWorkflow_Factory create(
      Provider<CurrencyCode> currencyCodeProvider,
      Provider<MoneyLocaleHelper> moneyLocaleHelperProvider, Provider<Device> deviceProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BuyerActionBarTextCreator> buyerActionBarTextCreatorProvider) {
    return new RealTipWorkflow_Factory(currencyCodeProvider, moneyLocaleHelperProvider, deviceProvider, analyticsProvider, buyerActionBarTextCreatorProvider);
  }

  /**
   * The parameter order must match RealTipWorkflow's constructor; a change there means changing
   * this signature and the call in get together.
   */
  public static RealTipWorkflow newInstance(CurrencyCode currencyCode,
      MoneyLocaleHelper moneyLocaleHelper, Device device, Analytics analytics,
      BuyerActionBarTextCreator buyerActionBarTextCreator) {
    return new RealTipWorkflow(currencyCode, moneyLocaleHelper, device, analytics, buyerActionBarTextCreator);
  }
}
