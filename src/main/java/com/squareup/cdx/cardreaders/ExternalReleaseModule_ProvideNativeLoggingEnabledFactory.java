/*
 * Supplies the native-logging flag by asking the ExternalReleaseModule singleton on every get.
 * create returns one shared factory from a holder class.
 */
package com.squareup.cdx.cardreaders;

import dagger.internal.Factory;

public final class ExternalReleaseModule_ProvideNativeLoggingEnabledFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed to Boolean here, so get never returns null.
    return provideNativeLoggingEnabled();
  }

  public static ExternalReleaseModule_ProvideNativeLoggingEnabledFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provideNativeLoggingEnabled() {
    // No null check is needed because the module method returns a primitive boolean.
    return ExternalReleaseModule.INSTANCE.provideNativeLoggingEnabled();
  }

  private static final class InstanceHolder {
    private static final ExternalReleaseModule_ProvideNativeLoggingEnabledFactory INSTANCE = new ExternalReleaseModule_ProvideNativeLoggingEnabledFactory();
  }
}
