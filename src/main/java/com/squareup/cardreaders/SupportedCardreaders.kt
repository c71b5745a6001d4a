/*
 * Flags for which reader kinds are supported: audio, BLE, internalSpe.
 */
package com.squareup.cardreaders

data class SupportedCardreaders(val audio: Boolean, val ble: Boolean, val internalSpe: Boolean)
