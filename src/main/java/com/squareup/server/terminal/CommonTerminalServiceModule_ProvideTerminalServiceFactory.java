/*
 * Dagger factory that supplies TerminalService by handing a ServiceCreator taken from its provider
 * to CommonTerminalServiceModule.provideTerminalService.
 */
package com.squareup.server.terminal;

import com.squareup.api.ServiceCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommonTerminalServiceModule_ProvideTerminalServiceFactory
    implements Factory<TerminalService> {
  private final Provider<ServiceCreator> serviceCreatorProvider;

  public CommonTerminalServiceModule_ProvideTerminalServiceFactory(
      Provider<ServiceCreator> serviceCreatorProvider) {
    this.serviceCreatorProvider = serviceCreatorProvider;
  }

  @Override
  public TerminalService get() {
    // Asks the provider and the module anew on every call; this factory caches nothing.
    return provideTerminalService(serviceCreatorProvider.get());
  }

  public static CommonTerminalServiceModule_ProvideTerminalServiceFactory create(
      Provider<ServiceCreator> serviceCreatorProvider) {
    return new CommonTerminalServiceModule_ProvideTerminalServiceFactory(serviceCreatorProvider);
  }

  public static TerminalService provideTerminalService(ServiceCreator serviceCreator) {
    // A null from the module method fails at once with a NullPointerException carrying this
    // message instead of reaching the caller.
    return Preconditions.checkNotNull(
        CommonTerminalServiceModule.provideTerminalService(serviceCreator),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
