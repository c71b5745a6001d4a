/*
 * Supplies an android.os.Handler by calling CardreadersModule.Companion.provideLcrHandler on each
 * get, and turns a null result into a NullPointerException. With no inputs, create returns one
 * shared factory taken from a holder class initialized on first use.
 */
package com.squareup.cdx.cardreaders;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardreadersModule_Companion_ProvideLcrHandlerFactory implements Factory<Handler> {
  @Override
  public Handler get() {
    return provideLcrHandler();
  }

  public static CardreadersModule_Companion_ProvideLcrHandlerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Handler provideLcrHandler() {
    return Preconditions.checkNotNull(CardreadersModule.Companion.provideLcrHandler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final CardreadersModule_Companion_ProvideLcrHandlerFactory INSTANCE = new CardreadersModule_Companion_ProvideLcrHandlerFactory();
  }
}
