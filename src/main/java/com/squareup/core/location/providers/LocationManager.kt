/*
 * Adds and removes NMEA message listeners on a LocationManager, using OnNmeaMessageListener on API
 * 24 and up and, below that, the GpsStatus.NmeaListener overloads called by reflection. Each
 * platform listener is kept in a file-level map keyed by the caller's NMEAEventListener, so
 * removal must pass the same instance that was added. Every message is resubmitted to one
 * background thread, so callbacks run there in arrival order.
 */
package com.squareup.core.location.providers

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.location.GpsStatus.NmeaListener
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import com.squareup.thread.executor.Executors

private val listeners = mutableMapOf<NMEAEventListener, Any>()
private val nmeaThreadExecutor = Executors.newSingleThreadExecutor("NMEAListenerThread")

fun LocationManager.addNmeaListener(listener: NMEAEventListener) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    addNmeaListener24(listener)
  } else {
    addNmeaListener21(listener)
  }
}

private fun LocationManager.addNmeaListener21(listener: NMEAEventListener) {
  // The old callback supplies (timestamp, message); both paths forward to the listener as
  // (message, timestamp).
  val nmeaListener = NmeaListener { timestamp, message ->
    nmeaThreadExecutor.submit { listener.onNmeaMessage(message, timestamp) }
  }
  listeners[listener] = nmeaListener

  // The GpsStatus.NmeaListener overload is invoked reflectively.
  LocationManager::class.java.getDeclaredMethod("addNmeaListener", NmeaListener::class.java)
      .invoke(this, nmeaListener)
}

@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.N)
private fun LocationManager.addNmeaListener24(listener: NMEAEventListener) {
  val nmeaListener = OnNmeaMessageListener { message, timestamp ->
    nmeaThreadExecutor.submit { listener.onNmeaMessage(message, timestamp) }
  }
  listeners[listener] = nmeaListener

  addNmeaListener(nmeaListener)
}

fun LocationManager.removeNmeaListener(listener: NMEAEventListener) {
  // A listener that was never added yields null here, and nothing is unregistered.
  val nmeaListener = listeners.remove(listener)
  nmeaListener?.run {
    when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> removeNmeaListener24(this)
      else -> removeNmeaListener21(this)
    }
  }
}

private fun LocationManager.removeNmeaListener21(listener: Any) {
  LocationManager::class.java.getDeclaredMethod("removeNmeaListener", NmeaListener::class.java)
      .invoke(this, listener)
}

@TargetApi(Build.VERSION_CODES.N)
private fun LocationManager.removeNmeaListener24(listener: Any) {
  // On API 24 and up, the stored value was created as an OnNmeaMessageListener, so this cast
  // holds.
  removeNmeaListener(listener as OnNmeaMessageListener)
}
