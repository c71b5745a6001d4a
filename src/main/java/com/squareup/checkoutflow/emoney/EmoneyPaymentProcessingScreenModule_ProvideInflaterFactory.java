/*
 * Exposes the inflater from EmoneyPaymentProcessingScreenModule as a Dagger factory. A single
 * shared factory instance forwards each get to the module's static provideInflater.
 */
package com.squareup.checkoutflow.emoney;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import shadow.com.squareup.workflow.InflaterDelegate;

public final class EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory implements Factory<InflaterDelegate> {
  @Override
  public InflaterDelegate get() {
    return provideInflater();
  }

  public static EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InflaterDelegate provideInflater() {
    // checkNotNull throws NullPointerException with this message if the module returns null, so a
    // null inflater never reaches the graph.
    return Preconditions.checkNotNull(EmoneyPaymentProcessingScreenModule.provideInflater(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The holder class is initialised on first access, so the single instance is created lazily and
   * only once.
   */
  private static final class InstanceHolder {
    private static final EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory INSTANCE = new EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory();
  }
}
