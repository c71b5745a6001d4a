package com.squareup.cardreaders

/**
 * The firmware version is null when none was recorded.
 */
data class SavedCardreaderMetadata(
  /**
   * Encapsulates the current firmware version string.
   */
  val firmwareVersion: String? = null
)
