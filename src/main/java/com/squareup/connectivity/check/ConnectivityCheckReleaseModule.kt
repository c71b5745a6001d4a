/*
 * Provides, in the app scope, the connectivity check: a RealConnectivityCheck that uses the
 * injected OkHttp client against a fixed URL.
 */
package com.squareup.connectivity.check

import com.squareup.dagger.AppScope
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.okhttp3.OkHttpClient

@Module
@ContributesTo(AppScope::class)
object ConnectivityCheckReleaseModule {
  @Provides
  fun provideConnectivityCheck(okHttpClient: OkHttpClient): ConnectivityCheck =
    RealConnectivityCheck(okHttpClient, "https://api.example/")
}
