/*
 * Immutable bundle holding a manual-selection flag, the BLE reader list and two optional debounced
 * click listeners, passed around as one value.
 */
package com.squareup.cdx.blepairing

import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.debounce.DebouncedOnClickListener

internal data class AdapterInfo(
  val shouldManuallySelectReader: Boolean,
  val readers: List<CardreaderIdentifier.BleCardreaderIdentifier>,
  val onPairingHelpClickedListener: DebouncedOnClickListener?,
  val onReaderClickedListener: DebouncedOnClickListener?,
)
