/*
 * Exposes the inflater from T2EmoneyPaymentProcessingScreenModule as a Dagger factory. One shared
 * factory instance forwards every get to that module's static provideInflater.
 */
package com.squareup.checkoutflow.emoney;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import shadow.com.squareup.workflow.InflaterDelegate;

public final class T2EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory implements Factory<InflaterDelegate> {
  @Override
  public InflaterDelegate get() {
    return provideInflater();
  }

  public static T2EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InflaterDelegate provideInflater() {
    // If the module returns null, checkNotNull throws NullPointerException with this message, so a
    // null inflater is rejected at provision time.
    return Preconditions.checkNotNull(T2EmoneyPaymentProcessingScreenModule.provideInflater(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Class initialisation of this holder creates the single instance lazily on first use of create.
   */
  private static final class InstanceHolder {
    private static final T2EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory INSTANCE = new T2EmoneyPaymentProcessingScreenModule_ProvideInflaterFactory();
  }
}
