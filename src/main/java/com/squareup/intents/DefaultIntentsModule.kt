/*
 * Dagger module that binds the IntentAvailabilityManager interface to the default implementation,
 * which is backed by the application context.
 */
package com.squareup.intents

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class DefaultIntentsModule {

  @Binds
  @PublishedApi
  internal abstract fun bindIntentAvailabilityManager(
    defaultIntentAvailabilityManager: DefaultIntentAvailabilityManager
  ): IntentAvailabilityManager
}
