/*
 * Stores the current secure touch mode in a mutable property, starting in RegularMode and
 * returning to it whenever reset runs, including on scope exit.
 */
package com.squareup.securetouch

import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn
import javax.inject.Inject
import shadow.mortar.MortarScope

@SingleIn(LoggedInScope::class)
class RealCurrentSecureTouchMode @Inject constructor() : CurrentSecureTouchMode {
    override var secureTouchMode: SecureTouchMode = SecureTouchMode.RegularMode

    override fun onEnterScope(scope: MortarScope) {
        // Do nothing.
    }

    override fun onExitScope() {
        reset()
    }

    override fun reset() {
        secureTouchMode = SecureTouchMode.RegularMode
    }
}
