/*
 * Assembles the parent dependencies for SquarewaveLibraryComponent by passing a SwipeBus, the
 * Application, the MainThread executor and a TelephonyManager to
 * CardreadersModule.Companion.provideSquarewaveDeps. The four providers are stored by the
 * constructor or by create and are not touched until get, so building the factory resolves
 * nothing. Each get resolves all four again and delegates; a null result from the module method is
 * turned into a NullPointerException.
 */
package com.squareup.cdx.cardreaders;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.squareup.squarewave.library.SquarewaveLibraryComponent;
import com.squareup.thread.executor.MainThread;
import com.squareup.wavpool.swipe.SwipeBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CardreadersModule_Companion_ProvideSquarewaveDepsFactory implements Factory<SquarewaveLibraryComponent.ParentComponent> {
  private final Provider<SwipeBus> swipeBusProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<MainThread> mainThreadProvider;

  private final Provider<TelephonyManager> telephonyManagerProvider;

  public CardreadersModule_Companion_ProvideSquarewaveDepsFactory(
      Provider<SwipeBus> swipeBusProvider, Provider<Application> applicationProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<TelephonyManager> telephonyManagerProvider) {
    this.swipeBusProvider = swipeBusProvider;
    this.applicationProvider = applicationProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
  }

  @Override
  public SquarewaveLibraryComponent.ParentComponent get() {
    // Providers are read in parameter order, swipe bus, application, main thread, telephony
    // manager, and each is queried once per call.
    return provideSquarewaveDeps(swipeBusProvider.get(), applicationProvider.get(), mainThreadProvider.get(), telephonyManagerProvider.get());
  }

  public static CardreadersModule_Companion_ProvideSquarewaveDepsFactory create(
      Provider<SwipeBus> swipeBusProvider, Provider<Application> applicationProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<TelephonyManager> telephonyManagerProvider) {
    return new CardreadersModule_Companion_ProvideSquarewaveDepsFactory(swipeBusProvider, applicationProvider, mainThreadProvider, telephonyManagerProvider);
  }

  public static SquarewaveLibraryComponent.ParentComponent provideSquarewaveDeps(SwipeBus swipeBus,
      Application application, MainThread mainThread, TelephonyManager telephonyManager) {
    // The static form takes already-resolved values, so it can be called without any providers;
    // the null check still applies.
    return Preconditions.checkNotNull(CardreadersModule.Companion.provideSquarewaveDeps(swipeBus, application, mainThread, telephonyManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
