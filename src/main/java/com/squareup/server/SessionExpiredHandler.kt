/*
 * Broadcasts session expiry: postSessionExpired pushes the singleton SessionExpiredEvent into a
 * PublishRelay, and every observer currently subscribed through sessionExpired receives it.
 */
package com.squareup.server

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/**
 * Notifies subscribers when the server reports that the session has expired.
 */
interface SessionExpiredHandler {

    object SessionExpiredEvent

    fun postSessionExpired()

    fun sessionExpired(): Observable<SessionExpiredEvent>

    companion object {
        // Each call builds a separate relay, so posters and listeners must share one instance.
        operator fun invoke(): SessionExpiredHandler = RealSessionExpiredHandler()
    }

    private class RealSessionExpiredHandler : SessionExpiredHandler {

        /**
         * A PublishRelay keeps no past events, so late subscribers miss earlier posts.
         */
        private val relay = PublishRelay.create<SessionExpiredEvent>()

        override fun postSessionExpired() {
            relay.accept(SessionExpiredEvent)
        }

        override fun sessionExpired(): Observable<SessionExpiredEvent> {
            return relay
        }
    }
}
