/*
 * Dagger module that includes CommonTerminalServiceModule and exposes its @RealService
 * TerminalService as the unqualified binding.
 */
package com.squareup.server.terminal

import com.squareup.api.RealService
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module(includes = [CommonTerminalServiceModule::class])
abstract class TerminalServiceReleaseModule {
  @Binds @PublishedApi internal abstract fun bindTerminalService(
    @RealService realService: TerminalService
  ): TerminalService
}
