/*
 * An offline-mode monitor that always reports online. Its offlineMode stream never emits, and the
 * ping, entry and lifecycle calls do nothing.
 */
package com.squareup.payment

import com.squareup.badbus.BadBus
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import shadow.mortar.MortarScope

object NoopOfflineModeMonitor : OfflineModeMonitor {
  override fun onEnterScope(scope: MortarScope) {}

  override fun onExitScope() {}

  override fun offlineMode(): Observable<Boolean> = Observable.never()

  override fun isInOfflineMode(): Boolean = false

  override fun pingImmediatelyIfOffline() = Unit

  override fun checkEncryptor() = Unit

  override fun enterOfflineMode() = Unit

  /**
   * Returns an empty Disposable so callers can still dispose of the registration.
   */
  override fun registerOnBus(bus: BadBus?): Disposable = Disposables.empty()

  override fun activityResumed() = Unit
}
