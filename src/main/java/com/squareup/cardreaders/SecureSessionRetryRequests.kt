/*
 * Application-wide signal: retrySecureSession emits Unit to current subscribers of retryRequests,
 * and since a PublishRelay keeps no value, a call made before anyone subscribes is lost.
 */
package com.squareup.cardreaders

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject

@SingleIn(AppScope::class)
class SecureSessionRetryRequests @Inject constructor() {
  private val relay = PublishRelay.create<Unit>()
  fun retrySecureSession(): Unit = relay.accept(Unit)
  val retryRequests: Observable<Unit> = relay.hide()
}
