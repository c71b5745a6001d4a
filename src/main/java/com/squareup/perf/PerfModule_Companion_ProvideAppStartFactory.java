/*
 * Supplies an AppStart for Dagger. get takes a Perfs from its provider on each call and passes it
 * to PerfModule.Companion.provideAppStart.
 */
package com.squareup.perf;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PerfModule_Companion_ProvideAppStartFactory implements Factory<AppStart> {
  private final Provider<Perfs> perfsProvider;

  public PerfModule_Companion_ProvideAppStartFactory(Provider<Perfs> perfsProvider) {
    this.perfsProvider = perfsProvider;
  }

  @Override
  public AppStart get() {
    return provideAppStart(perfsProvider.get());
  }

  public static PerfModule_Companion_ProvideAppStartFactory create(Provider<Perfs> perfsProvider) {
    return new PerfModule_Companion_ProvideAppStartFactory(perfsProvider);
  }

  public static AppStart provideAppStart(Perfs perfs) {
    // If provideAppStart returns null, this throws instead of returning null.
    return Preconditions.checkNotNull(PerfModule.Companion.provideAppStart(perfs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
