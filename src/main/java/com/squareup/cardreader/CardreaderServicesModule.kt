/*
 * Builds two app-wide singleton service interfaces, secure session and firmware update, by handing
 * each interface class to the ServiceCreator bound under RetrofitAuthenticated, and Anvil merges
 * the module into the AppScope graph.
 */
package com.squareup.cardreader

import com.squareup.api.RetrofitAuthenticated
import com.squareup.api.ServiceCreator
import com.squareup.cardreader.dipper.FirmwareUpdateService
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn

import dagger.Module
import dagger.Provides

import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Provides Retrofit services that need to be exposed for Authenticated services.
 */
@Module
@ContributesTo(AppScope::class)
object CardreaderServicesModule {

  /**
   * SingleIn(AppScope) means create runs once per app-scope graph, and every injector of
   * SecureSessionService shares that one instance; the same holds for the firmware service below.
   */
  @Provides @SingleIn(AppScope::class)
  fun provideSecureSessionService(
    @RetrofitAuthenticated serviceCreator: ServiceCreator
  ): SecureSessionService {
    return serviceCreator.create(SecureSessionService::class.java)
  }

  @Provides @SingleIn(AppScope::class)
  fun provideFirmwareUpdateService(
    @RetrofitAuthenticated serviceCreator: ServiceCreator
  ): FirmwareUpdateService {
    return serviceCreator.create(FirmwareUpdateService::class.java)
  }
}
