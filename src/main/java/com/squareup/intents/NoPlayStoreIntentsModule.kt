/*
 * Dagger module that binds both Play Store interfaces to their no-store implementations, for
 * builds where the store is not used.
 */
package com.squareup.intents

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class NoPlayStoreIntentsModule {

  @Binds
  @PublishedApi
  internal abstract fun bindPlayStoreIntentCreator(
    noPlayStoreIntentCreator: NoPlayStoreIntentCreator
  ): PlayStoreIntentCreator

  @Binds
  @PublishedApi
  internal abstract fun bindPlayStoreLauncher(
    noPlayStoreLauncher: NoPlayStoreLauncher
  ): PlayStoreLauncher
}
