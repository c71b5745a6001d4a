/*
 * Includes SafetyNetServiceModule and exposes its RealService instance as the unqualified
 * SafetyNetService that callers inject.
 */
package com.squareup.safetynet

import com.squareup.api.RealService

import dagger.Binds
import dagger.Module

@Module(includes = [SafetyNetServiceModule::class])
abstract class SafetyNetServiceReleaseModule {

  @Binds
  abstract fun bindSaftetyNetService(@RealService safetyNetService: SafetyNetService): SafetyNetService

}
