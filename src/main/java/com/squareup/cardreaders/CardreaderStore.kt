package com.squareup.cardreaders

import io.reactivex.Single

/** Shared interface to the store used by [Cardreaders] */
interface CardreaderStore {
  /** Loads the saved cardreaders */
  fun savedCardreaders(): Single<SavedCardreaders>

  /** Stores the given saved cardreaders */
  fun storeCardreaders(cardreaders: SavedCardreaders)
}
