/*
 * Keeps the saved card readers in one reactive preference: a read takes the current value once,
 * and a write replaces the whole stored value.
 */
package com.squareup.cardreaders

import com.f2prateek.rx.preferences2.Preference
import io.reactivex.Single
import javax.inject.Inject
import timber.log.Timber

class RealCardreaderStore @Inject constructor(
  private val readersPref: Preference<SavedCardreaders>
) : CardreaderStore {
  override fun savedCardreaders(): Single<SavedCardreaders> {
    return readersPref.asObservable()
        .firstOrError()
  }

  override fun storeCardreaders(cardreaders: SavedCardreaders) {
    Timber.d("storeCardreaders: %s", cardreaders)
    readersPref.set(cardreaders)
  }
}
