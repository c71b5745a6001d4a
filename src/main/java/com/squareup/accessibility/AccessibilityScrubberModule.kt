/*
 * Dagger module that binds AccessibilityScrubberSetup to RealAccessibilityScrubberSetup, so
 * injecting the interface yields this implementation.
 */
package com.squareup.accessibility

import dagger.Binds
import dagger.Module

@Module
abstract class AccessibilityScrubberModule {
  @Binds
  abstract fun bindAccessibilityScrubberSetup(
    realAccessibilityScrubberSetup: RealAccessibilityScrubberSetup
  ): AccessibilityScrubberSetup
}
