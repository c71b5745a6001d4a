/*
 * Dagger factory that builds a RealCardreaderMessenger from injected providers, creating a new
 * instance on every get() with no caching of its own. Five dependencies are resolved when get()
 * runs, while the legacy delegate provider is passed through unresolved, so the messenger decides
 * when to resolve it.
 */
package com.squareup.cardreader;

import android.os.Handler;

import com.squareup.analytics.Analytics;
import com.squareup.ms.MinesweeperTicket;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealCardreaderMessenger_Factory implements Factory<RealCardreaderMessenger> {
  /**
   * Both handler providers share the type Provider<Handler>, so swapping them still compiles; the
   * first feeds legacyDipperHandler and the second cardreaderThreadHandler.
   */
  private final Provider<Handler> firstHandlerProvider;

  private final Provider<Handler> secondHandlerProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<Boolean> flagProvider;

  private final Provider<MinesweeperTicket> ticketProvider;

  private final Provider<LegacyDelegateProvider> legacyDelegateProvider;

  public RealCardreaderMessenger_Factory(Provider<Handler> firstHandlerProvider,
      Provider<Handler> secondHandlerProvider, Provider<Analytics> analyticsProvider,
      Provider<Boolean> flagProvider, Provider<MinesweeperTicket> ticketProvider,
      Provider<LegacyDelegateProvider> legacyDelegateProvider) {
    this.firstHandlerProvider = firstHandlerProvider;
    this.secondHandlerProvider = secondHandlerProvider;
    this.analyticsProvider = analyticsProvider;
    this.flagProvider = flagProvider;
    this.ticketProvider = ticketProvider;
    this.legacyDelegateProvider = legacyDelegateProvider;
  }

  @Override
  public RealCardreaderMessenger get() {
    // flagProvider.get() returns a Boolean that is unboxed into newInstance's boolean parameter,
    // so a null from that provider throws NullPointerException here.
    return newInstance(firstHandlerProvider.get(), secondHandlerProvider.get(),
        analyticsProvider.get(), flagProvider.get(), ticketProvider.get(), legacyDelegateProvider);
  }

  public static RealCardreaderMessenger_Factory create(Provider<Handler> firstHandlerProvider,
      Provider<Handler> secondHandlerProvider, Provider<Analytics> analyticsProvider,
      Provider<Boolean> flagProvider, Provider<MinesweeperTicket> ticketProvider,
      Provider<LegacyDelegateProvider> legacyDelegateProvider) {
    return new RealCardreaderMessenger_Factory(firstHandlerProvider, secondHandlerProvider,
        analyticsProvider, flagProvider, ticketProvider, legacyDelegateProvider);
  }

  /**
   * Takes already-resolved values directly, except the delegate, which stays a Provider.
   */
  public static RealCardreaderMessenger newInstance(Handler legacyDipperHandler,
      Handler cardreaderThreadHandler, Analytics analytics, boolean isRunByFrontOfficeProcess,
      MinesweeperTicket ticket, Provider<LegacyDelegateProvider> legacyDelegateProvider) {
    return new RealCardreaderMessenger(legacyDipperHandler, cardreaderThreadHandler, analytics,
        isRunByFrontOfficeProcess, ticket, legacyDelegateProvider);
  }
}
