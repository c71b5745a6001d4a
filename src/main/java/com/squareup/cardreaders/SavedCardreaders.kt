package com.squareup.cardreaders

/**
 * Holds the set of saved card readers.
 */
data class SavedCardreaders(val cardreaders: Set<SavedCardreader>) {
  companion object {
    /**
     * Shared empty instance; being a Set, equal readers appear only once.
     */
    @JvmField val NULL = SavedCardreaders(setOf())
  }
}
