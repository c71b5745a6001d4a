/*
 * Input to pairing: whether readers must be selected manually.
 */
package com.squareup.cdx.blepairing

data class PairingProps(
  val shouldManuallySelectReaders: Boolean
)
