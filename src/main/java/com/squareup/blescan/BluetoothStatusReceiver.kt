/*
 * Publishes Bluetooth on/off state as an Observable fed by adapter state broadcasts. initialize
 * must run first, to seed the current value and register the receiver. destroy unregisters it from
 * the same context.
 */
package com.squareup.blescan

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.cardreader.BluetoothUtils
import io.reactivex.Observable

internal class BluetoothStatusReceiver(private val bluetoothUtils: BluetoothUtils) :
  BroadcastReceiver(), BluetoothStatusStream {

  /**
   * BehaviorRelay replays the latest value to each new subscriber.
   */
  private val _isEnabled = BehaviorRelay.create<Boolean>()
  override fun isEnabled(): Observable<Boolean> {
    return _isEnabled
  }

  fun initialize(context: Context) {
    _isEnabled.accept(bluetoothUtils.isEnabled)
    context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
  }

  fun destroy(context: Context) {
    context.unregisterReceiver(this)
  }

  override fun onReceive(context: Context, intent: Intent) {
    // A missing extra (-1) and STATE_TURNING_ON emit nothing; turning off already reports false.
    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
      BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> _isEnabled.accept(false)
      BluetoothAdapter.STATE_ON -> _isEnabled.accept(true)
    }
  }
}
