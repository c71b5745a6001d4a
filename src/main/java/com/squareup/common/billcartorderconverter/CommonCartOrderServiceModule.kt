/*
 * Supplies the @RealService service by having the authenticated Retrofit instance generate an
 * implementation of the interface's annotated endpoints.
 */
package com.squareup.common.billcartorderconverter

import com.squareup.api.RealService
import com.squareup.api.RetrofitAuthenticated
import dagger.Module
import dagger.Provides
import shadow.retrofit2.Retrofit

@Module
object CommonCartOrderServiceModule {

  @RealService @Provides
  fun billCartOrderService(@RetrofitAuthenticated serviceCreator: Retrofit): BillCartOrderConverterService {
    return serviceCreator.create(BillCartOrderConverterService::class.java)
  }
}
