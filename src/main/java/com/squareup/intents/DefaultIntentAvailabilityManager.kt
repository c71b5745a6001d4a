/*
 * Answers whether an intent can be resolved by delegating to the Context extension, using the
 * injected Application as the one app-scoped context.
 */
package com.squareup.intents

import android.app.Application
import android.content.Intent
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import javax.inject.Inject

@SingleIn(AppScope::class)
class DefaultIntentAvailabilityManager @Inject constructor(
  private val context: Application
) : IntentAvailabilityManager {

  override fun isAvailable(intent: Intent): Boolean {
    return context.isIntentAvailable(intent)
  }
}
