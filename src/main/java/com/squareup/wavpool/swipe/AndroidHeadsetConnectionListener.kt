/*
 * Turns the system wired-headset plug broadcast into an RxJava stream of HeadsetConnectionState.
 * The Observable object is built once, lazily. Each subscription registers its own
 * BroadcastReceiver on the application and unregisters it when the subscription is disposed. Every
 * broadcast is logged, then mapped to plugged (with a microphone flag) or unplugged.
 */
package com.squareup.wavpool.swipe

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import io.reactivex.Observable

import javax.inject.Inject

import shadow.timber.log.Timber

class AndroidHeadsetConnectionListener @Inject constructor(
  private val application: Application
) : HeadsetConnectionListener {
  override fun onHeadsetStateChanged(): Observable<HeadsetConnectionState> = onHeadsetStateChangedSource

  // Emits a new state each time a wired headset is plugged in or removed.
  private val onHeadsetStateChangedSource: Observable<HeadsetConnectionState> by lazy {
    Observable.create<HeadsetConnectionState> { emitter ->
      val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          // Missing extras read as -1. A broadcast without "state" therefore maps to
          // HeadsetUnplugged, and one without "microphone" maps to plugged without a microphone.
          val state = intent.getIntExtra("state", -1)
          val microphone = intent.getIntExtra("microphone", -1)

          log(intent.action, state, microphone)

          emitter.onNext(
            if (state == 1) HeadsetPlugged.withMicrophone(microphone == 1)
            else HeadsetUnplugged
          )
        }
      }

      application.registerReceiver(receiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
      // Runs on dispose, so the receiver lives exactly as long as the subscription.
      emitter.setCancellable { application.unregisterReceiver(receiver) }
    }
  }

  private fun log(
    action: String?,
    state: Int,
    microphone: Int
  ) = Timber.d("HeadsetReceiver action=$action, state=$state, microphone=$microphone")
}
