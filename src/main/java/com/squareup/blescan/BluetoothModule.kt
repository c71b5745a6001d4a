/*
 * Dagger wiring for app-wide Bluetooth objects. The status stream and the searcher are created
 * once per app scope, while the manager, adapter and LE scanner are resolved again on each
 * request. The searcher gets the scanner through a Provider, so it is fetched when it is asked for
 * rather than when the searcher is built.
 */
package com.squareup.blescan

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context.BLUETOOTH_SERVICE
import com.squareup.cardreader.BluetoothUtils
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.thread.executor.MainThread
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
internal object BluetoothModule {

  @SingleIn(AppScope::class)
  @Provides
  fun provideBluetoothStatus(
    app: Application,
    bluetoothUtils: BluetoothUtils
  ): BluetoothStatusStream {
    // Seeds the stream with the current enabled state and registers for adapter state broadcasts
    // on the application context before handing the stream out.
    val bluetoothStatusReceiver = BluetoothStatusReceiver(bluetoothUtils)
    bluetoothStatusReceiver.initialize(app)
    return bluetoothStatusReceiver
  }

  @SingleIn(AppScope::class)
  @Provides
  fun provideWirelessSearcher(
    mainThread: MainThread,
    utils: BluetoothUtils,
    scanner: Provider<BluetoothLeScanner>,
    @Main
    threadEnforcer: ThreadEnforcer
  ): WirelessSearcher {
    // The Provider lets BleScanner fetch the scanner later, after Bluetooth may have been turned
    // on.
    return BleScanner(
        mainThread, utils, BleScanFilter(), scanner, threadEnforcer
    )
  }

  @Provides
  fun providesBluetoothManager(application: Application): BluetoothManager {
    return application.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
  }

  @Provides
  fun provideAdapter(
    bluetoothUtils: BluetoothUtils,
    bluetoothManager: BluetoothManager
  ): BluetoothAdapter {
    // Injecting the adapter, or the LE scanner that depends on it, fails on devices without
    // Bluetooth.
    if (!bluetoothUtils.supportsBluetooth()) {
      throw IllegalStateException("Bluetooth not supported on this device.")
    }

    return bluetoothManager.adapter
  }

  @Provides
  fun provideBluetoothLeScanner(bluetoothAdapter: BluetoothAdapter): BluetoothLeScanner? =
    bluetoothAdapter.bluetoothLeScanner
}
