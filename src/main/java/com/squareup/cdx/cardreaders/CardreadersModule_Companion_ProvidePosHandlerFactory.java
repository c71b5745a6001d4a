/*
 * Supplies the POS android.os.Handler by calling CardreadersModule.Companion.providePosHandler on
 * each get, and rejects a null result with a NullPointerException. Having no inputs, the factory
 * is shared: create returns the holder's single INSTANCE.
 */
package com.squareup.cdx.cardreaders;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardreadersModule_Companion_ProvidePosHandlerFactory implements Factory<Handler> {
  @Override
  public Handler get() {
    return providePosHandler();
  }

  public static CardreadersModule_Companion_ProvidePosHandlerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Handler providePosHandler() {
    return Preconditions.checkNotNull(CardreadersModule.Companion.providePosHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final CardreadersModule_Companion_ProvidePosHandlerFactory INSTANCE = new CardreadersModule_Companion_ProvidePosHandlerFactory();
  }
}
