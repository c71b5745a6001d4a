/*
 * Supplies the SupportedCardreaders binding by calling
 * ExternalModule.Companion.providesSupportedReaders on every get and turning a null result into a
 * NullPointerException. Since it has no inputs, create returns one shared factory from a nested
 * holder class.
 */
package com.squareup.cdx.cardreaders;

import com.squareup.cardreaders.SupportedCardreaders;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExternalModule_Companion_ProvidesSupportedReadersFactory implements Factory<SupportedCardreaders> {
  @Override
  public SupportedCardreaders get() {
    return providesSupportedReaders();
  }

  public static ExternalModule_Companion_ProvidesSupportedReadersFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SupportedCardreaders providesSupportedReaders() {
    // No caching happens here; the module method runs again on each call.
    return Preconditions.checkNotNull(ExternalModule.Companion.providesSupportedReaders(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final ExternalModule_Companion_ProvidesSupportedReadersFactory INSTANCE = new ExternalModule_Companion_ProvidesSupportedReadersFactory();
  }
}
