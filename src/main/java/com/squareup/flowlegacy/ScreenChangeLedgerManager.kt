/*
 * Contract for recording a screen-change message, which may be null.
 */
package com.squareup.flowlegacy

interface ScreenChangeLedgerManager {

  fun logShowScreen(message: String?)
}
