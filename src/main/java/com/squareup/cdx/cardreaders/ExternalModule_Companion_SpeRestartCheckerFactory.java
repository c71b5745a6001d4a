/*
 * Supplies the SpeRestartChecker binding by calling ExternalModule.Companion.speRestartChecker on
 * each get, throwing a NullPointerException if it returns null. With no inputs, create returns one
 * shared factory held in a nested holder class.
 */
package com.squareup.cdx.cardreaders;

import com.squareup.cardreader.squid.common.SpeRestartChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExternalModule_Companion_SpeRestartCheckerFactory implements Factory<SpeRestartChecker> {
  @Override
  public SpeRestartChecker get() {
    return speRestartChecker();
  }

  public static ExternalModule_Companion_SpeRestartCheckerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SpeRestartChecker speRestartChecker() {
    return Preconditions.checkNotNull(ExternalModule.Companion.speRestartChecker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final ExternalModule_Companion_SpeRestartCheckerFactory INSTANCE = new ExternalModule_Companion_SpeRestartCheckerFactory();
  }
}
