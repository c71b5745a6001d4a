/*
 * Adds the Bluetooth ACL connection receiver and the scoped Bluetooth receivers as elements of the
 * AppScope-qualified set of Scoped objects, so both are included wherever that set is injected.
 */
package com.squareup.cardreader

import com.squareup.cardreader.ble.ScopedBluetoothReceivers
import com.squareup.dagger.AppScope
import com.squareup.dagger.ForScope
import com.squareup.logging.BluetoothAclConnectionReceiver

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet

import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.mortar.Scoped

@Module
@ContributesTo(AppScope::class)
abstract class ExternalCardReaderDiscoveryModule {

  /**
   * Binds exposes the injected concrete receiver as Scoped, and IntoSet adds it as one element of
   * the set instead of providing Scoped directly.
   */
  @Binds
  @IntoSet
  @ForScope(AppScope::class)
  abstract fun provideBluetoothAclConnectionReceiver(
    bluetoothAclConnectionReceiver: BluetoothAclConnectionReceiver
  ): Scoped

  @Binds
  @IntoSet
  @ForScope(AppScope::class)
  abstract fun provideBluetoothReceivers(
    bluetoothReceivers: ScopedBluetoothReceivers
  ): Scoped

}
