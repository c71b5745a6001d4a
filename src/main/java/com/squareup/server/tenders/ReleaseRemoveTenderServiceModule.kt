/*
 * Dagger module that includes RemoveTenderServiceModule and binds the unqualified
 * RemoveTenderService to its @RealService instance.
 */
package com.squareup.server.tenders

import com.squareup.api.RealService
import com.squareup.tenders.RemoveTenderService
import com.squareup.tenders.RemoveTenderServiceModule
import dagger.Binds
import dagger.Module

@Module(includes = [RemoveTenderServiceModule::class])
abstract class ReleaseRemoveTenderServiceModule {

  @Binds
  abstract fun bindTicketsService(@RealService service: RemoveTenderService): RemoveTenderService
}
