/*
 * Dagger module contributed to the logged-in scope that exposes the @RealService-qualified
 * service, from the included common module, as the unqualified service.
 */
package com.squareup.common.billcartorderconverter

import com.squareup.api.RealService
import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(LoggedInScope::class)
@Module(includes = [CommonCartOrderServiceModule::class])
abstract class CartOrderServiceReleaseModule {
  @Binds
  abstract fun bindsCartOrderService(
    @RealService realService: BillCartOrderConverterService
  ): BillCartOrderConverterService
}
