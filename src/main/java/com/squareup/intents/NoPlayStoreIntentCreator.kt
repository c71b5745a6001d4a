/*
 * Play Store intent creator bound when no store is present. Its create() only forwards to a
 * delegate built by Objects.allMethodsThrowUnsupportedOperation for the interface.
 */
package com.squareup.intents

import android.content.Intent
import com.squareup.util.Objects
import javax.inject.Inject

internal class NoPlayStoreIntentCreator @Inject constructor() : PlayStoreIntentCreator {
  private val delegate: PlayStoreIntentCreator =
    Objects.allMethodsThrowUnsupportedOperation(PlayStoreIntentCreator::class.java, null)

  override fun create(): Intent = delegate.create()
}
