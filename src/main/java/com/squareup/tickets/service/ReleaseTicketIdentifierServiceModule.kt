/*
 * Binds the plain TicketIdentifierService type to the @RealService instance that the included
 * TicketIdentifierServiceModule provides.
 */
package com.squareup.tickets.service

import com.squareup.api.RealService

import dagger.Binds
import dagger.Module

@Module(includes = [TicketIdentifierServiceModule::class])
abstract class ReleaseTicketIdentifierServiceModule {
  @Binds
  abstract fun bindTicketIdentifierService(
    @RealService service: TicketIdentifierService
  ): TicketIdentifierService
}
