/*
 * Dagger module contributed to AppScope that provides the single app-wide function for building
 * CDP clients, bound to CdpClient.create.
 */
package com.squareup.cdphelper

import com.squareup.cdp.CdpClient
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(AppScope::class)
@Module
object ReleaseCdpHelperModule {
  @Provides
  @SingleIn(AppScope::class)
  fun provideCreateClientDelegate(): (CdpClient.Config) -> CdpClient = CdpClient::create
}
