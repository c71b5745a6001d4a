/*
 * Holds the most recent user identifier for crash services in a single app-scoped relay.
 */
package com.squareup.crash

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Holds the user identifier exposed to crash services.
 */
@SingleIn(AppScope::class)
class CrashUserIdentifierRelay @Inject constructor() {
    /**
     * A BehaviorRelay replays the latest identifier to each new subscriber and emits nothing
     * before the first update.
     */
    private val userIdentifierRelay = BehaviorRelay.create<String>()

    fun updateUserIdentifier(userIdentifier: String) {
        userIdentifierRelay.accept(userIdentifier)
    }

    fun getUserIdentifier(): Observable<String> {
        // Returned typed as Observable, so callers subscribe rather than push values.
        return userIdentifierRelay
    }
}
