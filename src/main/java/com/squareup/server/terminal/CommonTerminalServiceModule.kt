/*
 * Dagger module that builds the real TerminalService from the Connect ServiceCreator.
 */
package com.squareup.server.terminal

import com.squareup.api.RealService
import com.squareup.api.RetrofitConnect
import com.squareup.api.ServiceCreator
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import dagger.Module
import dagger.Provides
import kotlin.PublishedApi
import kotlin.jvm.JvmStatic

@Module
object CommonTerminalServiceModule {

  @Provides @SingleIn(AppScope::class) @RealService @JvmStatic @PublishedApi
  internal fun provideTerminalService(@RetrofitConnect serviceCreator: ServiceCreator): TerminalService =
    serviceCreator.create(TerminalService::class.java)
}
