/*
 * Builds RealCardreaders instances for Dagger by holding one Provider for each of the ten
 * constructor dependencies. The create method wraps the providers in a factory. Each get call asks
 * every provider for a value, in the order the constructor lists them, and passes the results to
 * newInstance, which calls the RealCardreaders constructor directly. Because get constructs a new
 * object on every call, sharing a single instance has to come from scoping outside this class.
 * newInstance can also be called with ready-made dependencies, which skips the providers entirely.
 */
package com.squareup.cardreaders;

import com.squareup.cardreader.BluetoothUtils;
import com.squareup.cardreader.loader.LibraryLoader;
import com.squareup.ms.MsFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

public final class RealCardreaders_Factory implements Factory<RealCardreaders> {
  /**
   * Providers are kept instead of values so that nothing is resolved until get runs, and each get
   * call resolves every one of them again.
   */
  private final Provider<CardreaderWorkflowRunnerFactory> workflowRunnerFactoryProvider;

  private final Provider<CoroutineContext> coroutineContextProvider;

  private final Provider<CardreaderStore> cardreaderStoreProvider;

  private final Provider<SupportedCardreaders> supportedCardreadersProvider;

  private final Provider<LibraryLoader> libraryLoaderProvider;

  private final Provider<MsFactory> msFactoryProvider;

  private final Provider<BluetoothUtils> bluetoothUtilsProvider;

  private final Provider<BleCardreaderSearcher> bleCardreaderSearcherProvider;

  private final Provider<SecureSessionRetryRequests> secureSessionRetryRequestsProvider;

  private final Provider<CardreadersLifecycleListener> cardreadersLifecycleListenerProvider;

  /**
   * Only stores the providers; no provider is asked for a value here, so building the factory does
   * not build any dependency.
   */
  public RealCardreaders_Factory(
      Provider<CardreaderWorkflowRunnerFactory> workflowRunnerFactoryProvider,
      Provider<CoroutineContext> coroutineContextProvider,
      Provider<CardreaderStore> cardreaderStoreProvider,
      Provider<SupportedCardreaders> supportedCardreadersProvider,
      Provider<LibraryLoader> libraryLoaderProvider, Provider<MsFactory> msFactoryProvider,
      Provider<BluetoothUtils> bluetoothUtilsProvider,
      Provider<BleCardreaderSearcher> bleCardreaderSearcherProvider,
      Provider<SecureSessionRetryRequests> secureSessionRetryRequestsProvider,
      Provider<CardreadersLifecycleListener> cardreadersLifecycleListenerProvider) {
    this.workflowRunnerFactoryProvider = workflowRunnerFactoryProvider;
    this.coroutineContextProvider = coroutineContextProvider;
    this.cardreaderStoreProvider = cardreaderStoreProvider;
    this.supportedCardreadersProvider = supportedCardreadersProvider;
    this.libraryLoaderProvider = libraryLoaderProvider;
    this.msFactoryProvider = msFactoryProvider;
    this.bluetoothUtilsProvider = bluetoothUtilsProvider;
    this.bleCardreaderSearcherProvider = bleCardreaderSearcherProvider;
    this.secureSessionRetryRequestsProvider = secureSessionRetryRequestsProvider;
    this.cardreadersLifecycleListenerProvider = cardreadersLifecycleListenerProvider;
  }

  @Override
  public RealCardreaders get() {
    // Java evaluates arguments left to right, so the providers are queried in field order, from
    // the workflow runner factory through the lifecycle listener. A provider that throws stops
    // construction before the RealCardreaders constructor runs.
    return newInstance(workflowRunnerFactoryProvider.get(), coroutineContextProvider.get(), cardreaderStoreProvider.get(), supportedCardreadersProvider.get(), libraryLoaderProvider.get(), msFactoryProvider.get(), bluetoothUtilsProvider.get(), bleCardreaderSearcherProvider.get(), secureSessionRetryRequestsProvider.get(), cardreadersLifecycleListenerProvider.get());
  }

  /**
   * Static entry point that matches the constructor argument for argument. The parameter order
   * must stay aligned with newInstance and the RealCardreaders constructor, since all ten are
   * passed by position.
   */
  public static RealCardreaders_Factory create(
      Provider<CardreaderWorkflowRunnerFactory> workflowRunnerFactoryProvider,
      Provider<CoroutineContext> coroutineContextProvider,
      Provider<CardreaderStore> cardreaderStoreProvider,
      Provider<SupportedCardreaders> supportedCardreadersProvider,
      Provider<LibraryLoader> libraryLoaderProvider, Provider<MsFactory> msFactoryProvider,
      Provider<BluetoothUtils> bluetoothUtilsProvider,
      Provider<BleCardreaderSearcher> bleCardreaderSearcherProvider,
      Provider<SecureSessionRetryRequests> secureSessionRetryRequestsProvider,
      Provider<CardreadersLifecycleListener> cardreadersLifecycleListenerProvider) {
    return new RealCardreaders_Factory(workflowRunnerFactoryProvider, coroutineContextProvider, cardreaderStoreProvider, supportedCardreadersProvider, libraryLoaderProvider, msFactoryProvider, bluetoothUtilsProvider, bleCardreaderSearcherProvider, secureSessionRetryRequestsProvider, cardreadersLifecycleListenerProvider);
  }

  /**
   * Builds a RealCardreaders from already-resolved values with no provider involved, so callers
   * can supply dependencies directly.
   */
  public static RealCardreaders newInstance(
      CardreaderWorkflowRunnerFactory workflowRunnerFactory, CoroutineContext coroutineContext,
      CardreaderStore cardreaderStore, SupportedCardreaders supportedCardreaders,
      LibraryLoader libraryLoader, MsFactory msFactory, BluetoothUtils bluetoothUtils,
      BleCardreaderSearcher bleCardreaderSearcher,
      SecureSessionRetryRequests secureSessionRetryRequests,
      CardreadersLifecycleListener cardreadersLifecycleListener) {
    return new RealCardreaders(workflowRunnerFactory, coroutineContext, cardreaderStore, supportedCardreaders, libraryLoader, msFactory, bluetoothUtils, bleCardreaderSearcher, secureSessionRetryRequests, cardreadersLifecycleListener);
  }
}
