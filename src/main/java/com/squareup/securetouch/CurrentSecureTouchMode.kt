/*
 * Holds a SecureTouchMode that can be read and reset.
 */
package com.squareup.securetouch

import shadow.mortar.Scoped

interface CurrentSecureTouchMode : Scoped {
    fun reset()
    val secureTouchMode: SecureTouchMode
}
