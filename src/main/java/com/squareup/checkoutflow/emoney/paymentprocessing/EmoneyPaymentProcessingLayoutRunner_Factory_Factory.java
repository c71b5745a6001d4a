/*
 * Supplies EmoneyPaymentProcessingLayoutRunner.Factory instances to Dagger by passing a money
 * formatter from its provider into the nested Factory's constructor. The static create builds this
 * factory, and newInstance builds the target from a ready formatter.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing;

import com.squareup.protos.common.Money;
import com.squareup.text.Formatter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoneyPaymentProcessingLayoutRunner_Factory_Factory implements Factory<EmoneyPaymentProcessingLayoutRunner.Factory> {
  private final Provider<Formatter<Money>> formatterProvider;

  public EmoneyPaymentProcessingLayoutRunner_Factory_Factory(
      Provider<Formatter<Money>> formatterProvider) {
    this.formatterProvider = formatterProvider;
  }

  @Override
  public EmoneyPaymentProcessingLayoutRunner.Factory get() {
    // The formatter provider is asked again on every call, so each new Factory may or may not get
    // the same formatter, depending on how that provider is scoped.
    return newInstance(formatterProvider.get());
  }

  public static EmoneyPaymentProcessingLayoutRunner_Factory_Factory create(
      Provider<Formatter<Money>> formatterProvider) {
    return new EmoneyPaymentProcessingLayoutRunner_Factory_Factory(formatterProvider);
  }

  public static EmoneyPaymentProcessingLayoutRunner.Factory newInstance(
      Formatter<Money> formatter) {
    return new EmoneyPaymentProcessingLayoutRunner.Factory(formatter);
  }
}
