/*
 * Provides a single app-scoped RealBluetoothUtils built from the application and its
 * BluetoothManager.
 */
package com.squareup.blescan

import android.app.Application
import android.bluetooth.BluetoothManager
import com.squareup.cardreader.BluetoothUtils
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
object BluetoothUtilsModule {

  @SingleIn(AppScope::class)
  @Provides
  fun provideUtils(
    context: Application,
    bluetoothManager: BluetoothManager
  ): BluetoothUtils = RealBluetoothUtils(context, bluetoothManager)
}
