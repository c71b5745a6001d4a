/*
 * Builds RealCardreaderConnectionFactory objects from five providers: the state machine factory,
 * the headset connection listener, the audio backend workflow factory, the Bluetooth status stream
 * and the state logger factory. get resolves them at call time and hands them over by position;
 * create and newInstance let a caller start from providers or from resolved objects.
 */
package com.squareup.cardreaders;

import com.squareup.blescan.BluetoothStatusStream;
import com.squareup.wavpool.swipe.HeadsetConnectionListener;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealCardreaderConnectionFactory_Factory
    implements Factory<RealCardreaderConnectionFactory> {
  private final Provider<StateMachineFactory> stateMachineFactoryProvider;

  private final Provider<HeadsetConnectionListener> headsetConnectionListenerProvider;

  /**
   * Held as a provider, so no audio workflow factory is obtained until get runs.
   */
  private final Provider<AudioBackendWorkflowFactory> audioBackendWorkflowFactoryProvider;

  /**
   * The Bluetooth status stream is likewise fetched per get; if its provider is unscoped, each
   * connection factory sees its own stream object.
   */
  private final Provider<BluetoothStatusStream> bluetoothStatusStreamProvider;

  private final Provider<StateLoggerFactory> stateLoggerFactoryProvider;

  public RealCardreaderConnectionFactory_Factory(
      Provider<StateMachineFactory> stateMachineFactoryProvider,
      Provider<HeadsetConnectionListener> headsetConnectionListenerProvider,
      Provider<AudioBackendWorkflowFactory> audioBackendWorkflowFactoryProvider,
      Provider<BluetoothStatusStream> bluetoothStatusStreamProvider,
      Provider<StateLoggerFactory> stateLoggerFactoryProvider) {
    this.stateMachineFactoryProvider = stateMachineFactoryProvider;
    this.headsetConnectionListenerProvider = headsetConnectionListenerProvider;
    this.audioBackendWorkflowFactoryProvider = audioBackendWorkflowFactoryProvider;
    this.bluetoothStatusStreamProvider = bluetoothStatusStreamProvider;
    this.stateLoggerFactoryProvider = stateLoggerFactoryProvider;
  }

  @Override
  public RealCardreaderConnectionFactory get() {
    // Order must match the RealCardreaderConnectionFactory constructor; since all five types
    // differ, a mismatch fails to compile rather than misrouting a dependency.
    return new RealCardreaderConnectionFactory(
        stateMachineFactoryProvider.get(),
        headsetConnectionListenerProvider.get(),
        audioBackendWorkflowFactoryProvider.get(),
        bluetoothStatusStreamProvider.get(),
        stateLoggerFactoryProvider.get());
  }

  public static RealCardreaderConnectionFactory_Factory create(
      Provider<StateMachineFactory> stateMachineFactoryProvider,
      Provider<HeadsetConnectionListener> headsetConnectionListenerProvider,
      Provider<AudioBackendWorkflowFactory> audioBackendWorkflowFactoryProvider,
      Provider<BluetoothStatusStream> bluetoothStatusStreamProvider,
      Provider<StateLoggerFactory> stateLoggerFactoryProvider) {
    return new RealCardreaderConnectionFactory_Factory(stateMachineFactoryProvider, headsetConnectionListenerProvider, audioBackendWorkflowFactoryProvider, bluetoothStatusStreamProvider, stateLoggerFactoryProvider);
  }

  public static RealCardreaderConnectionFactory newInstance(
      StateMachineFactory stateMachineFactory,
      HeadsetConnectionListener headsetConnectionListener,
      AudioBackendWorkflowFactory audioBackendWorkflowFactory,
      BluetoothStatusStream bluetoothStatusStream, StateLoggerFactory stateLoggerFactory) {
    return new RealCardreaderConnectionFactory(stateMachineFactory, headsetConnectionListener, audioBackendWorkflowFactory, bluetoothStatusStream, stateLoggerFactory);
  }
}
