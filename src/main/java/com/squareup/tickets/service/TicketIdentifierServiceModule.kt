/*
 * Builds the @RealService TicketIdentifierService from the authenticated ServiceCreator and keeps
 * one instance for each LoggedInScope, tying it to that scope's lifetime.
 * ReleaseTicketIdentifierServiceModule then exposes it as the unqualified type.
 */
package com.squareup.tickets.service

import com.squareup.api.RealService
import com.squareup.api.RetrofitAuthenticated
import com.squareup.api.ServiceCreator
import com.squareup.dagger.LoggedInScope
import com.squareup.dagger.SingleIn

import dagger.Module
import dagger.Provides

@Module
object TicketIdentifierServiceModule {
  @Provides
  @RealService
  @SingleIn(LoggedInScope::class)
  fun provideTicketIdentifierService(
    @RetrofitAuthenticated serviceCreator: ServiceCreator
  ): TicketIdentifierService = serviceCreator.create(TicketIdentifierService::class.java)
}
