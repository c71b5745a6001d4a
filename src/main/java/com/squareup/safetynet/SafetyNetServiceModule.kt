/*
 * Provides one app-scoped SafetyNetService, created by the authenticated ServiceCreator and tagged
 * RealService so other modules can rebind it.
 */
package com.squareup.safetynet

import com.squareup.api.RealService
import com.squareup.api.RetrofitAuthenticated
import com.squareup.api.ServiceCreator
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn

import dagger.Module
import dagger.Provides

@Module
object SafetyNetServiceModule {
  @Provides @RealService @SingleIn(AppScope::class)
  fun provideSafetyNetService(@RetrofitAuthenticated serviceCreator: ServiceCreator): SafetyNetService {
    return serviceCreator.create(SafetyNetService::class.java)
  }
}
