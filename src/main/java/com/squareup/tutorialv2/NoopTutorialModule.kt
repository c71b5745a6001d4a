/*
 * Binds the no-op coordinator and core to their tutorial interfaces, so Dagger supplies them
 * wherever those interfaces are requested.
 */
package com.squareup.tutorialv2

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class NoopTutorialModule {
  @Binds @PublishedApi internal abstract fun noOpCoordinator(coordinator: NoopTutorialCoordinator): TutorialCoordinator
  @Binds @PublishedApi internal abstract fun noOpCore(core: NoopTutorialCore): TutorialCore
}
