/*
 * Dagger module contributed to AppScope that supplies LegacyAuthenticator wherever
 * SessionIdPIIProvider is injected.
 */
package com.squareup.account

import com.squareup.dagger.AppScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Release module for Dagger. Binds [SessionIdPIIProvider] to [LegacyAuthenticator].
 */
@Module
@ContributesTo(AppScope::class)
abstract class SessionIdProviderReleaseModule {

  @Binds
  abstract fun bindSessionIdProvider(legacyAuthenticator: LegacyAuthenticator): SessionIdPIIProvider
}
