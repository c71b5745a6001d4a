/*
 * Creates the StateMachineFactory binding by calling
 * CardreadersModule.Companion.provideStateMachineFactory with the Application, the TmnTimings, the
 * MainThread and a Provider<BluetoothAdapter>. Unlike the other three inputs, the Bluetooth
 * adapter is not resolved here: its provider itself is passed on, so the module decides if and
 * when to ask for the adapter. The constructor and create only store the providers, and a null
 * result is rejected with a NullPointerException.
 */
package com.squareup.cdx.cardreaders;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.squareup.cardreaders.StateMachineFactory;
import com.squareup.thread.executor.MainThread;
import com.squareup.tmn.TmnTimings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CardreadersModule_Companion_ProvideStateMachineFactoryFactory implements Factory<StateMachineFactory> {
  private final Provider<Application> contextProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<TmnTimings> tmnTimingsProvider;

  private final Provider<MainThread> mainThreadProvider;

  public CardreadersModule_Companion_ProvideStateMachineFactoryFactory(
      Provider<Application> contextProvider, Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<TmnTimings> tmnTimingsProvider, Provider<MainThread> mainThreadProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.tmnTimingsProvider = tmnTimingsProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public StateMachineFactory get() {
    // bluetoothAdapterProvider is passed without calling get, so no adapter is fetched at this
    // point; the other three providers are resolved on every call.
    return provideStateMachineFactory(contextProvider.get(), bluetoothAdapterProvider, tmnTimingsProvider.get(), mainThreadProvider.get());
  }

  public static CardreadersModule_Companion_ProvideStateMachineFactoryFactory create(
      Provider<Application> contextProvider, Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<TmnTimings> tmnTimingsProvider, Provider<MainThread> mainThreadProvider) {
    return new CardreadersModule_Companion_ProvideStateMachineFactoryFactory(contextProvider, bluetoothAdapterProvider, tmnTimingsProvider, mainThreadProvider);
  }

  /**
   * The Provider parameter here mirrors the module method, which takes the adapter lazily through
   * a provider rather than as a value.
   */
  public static StateMachineFactory provideStateMachineFactory(Application context,
      Provider<BluetoothAdapter> bluetoothAdapterProvider, TmnTimings tmnTimings,
      MainThread mainThread) {
    return Preconditions.checkNotNull(CardreadersModule.Companion.provideStateMachineFactory(context, bluetoothAdapterProvider, tmnTimings, mainThread), "Cannot return null from a non-@Nullable @Provides method");
  }
}
