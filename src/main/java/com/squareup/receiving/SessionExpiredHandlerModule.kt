/*
 * Provides one SessionExpiredHandler to Dagger, created through SessionExpiredHandler.invoke()
 * when the app scope first asks for it.
 */
package com.squareup.receiving

import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.server.SessionExpiredHandler

import dagger.Module
import dagger.Provides

@Module
object SessionExpiredHandlerModule {
  /**
   * SingleIn(AppScope) makes Dagger reuse that first instance for every injection.
   */
  @Provides
  @SingleIn(AppScope::class)
  fun provideSessionExpiredHandler(): SessionExpiredHandler {
    return SessionExpiredHandler.invoke()
  }
}
