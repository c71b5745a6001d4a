/*
 * Dagger module that supplies the real CaptureTenderService.
 */
package com.squareup.server.tenders

import com.squareup.api.RetrofitAuthenticated
import com.squareup.api.ServiceCreator
import com.squareup.api.RealService
import dagger.Module
import dagger.Provides

@Module
object CaptureTenderServiceModule {
  @Provides
  @RealService
  fun provideCaptureTendersService(
    @RetrofitAuthenticated serviceCreator: ServiceCreator
  ): CaptureTenderService =
    serviceCreator.create(CaptureTenderService::class.java)
}
