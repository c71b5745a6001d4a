/*
 * Pairs a BLE reader's identifier with its stored metadata, the element type of SavedCardreaders.
 */
package com.squareup.cardreaders

data class SavedCardreader(
  val identifier: CardreaderIdentifier.BleCardreaderIdentifier,
  val metadata: SavedCardreaderMetadata
)
