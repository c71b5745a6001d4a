/*
 * Provides one DamagedReaderService per app scope, created by the Retrofit-authenticated
 * ServiceCreator from the service interface.
 */
package com.squareup.cardreader

import com.squareup.api.RetrofitAuthenticated
import com.squareup.api.ServiceCreator
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.server.DamagedReaderService
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(
    AppScope::class
)
object ReleaseCardreaderServicesModule {

  /**
   * SingleIn(AppScope) keeps one instance, so create runs once per app component.
   */
  @Provides
  @SingleIn(AppScope::class)
  fun provideDebuggableDamagedReaderService(
    @RetrofitAuthenticated serviceCreator: ServiceCreator
  ): DamagedReaderService = serviceCreator.create(DamagedReaderService::class.java)
}
