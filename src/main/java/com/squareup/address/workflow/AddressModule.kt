/*
 * Dagger bindings that provide RealAddressWorkflow as AddressWorkflow and
 * RealAddressViewFactory.Factory as AddressViewFactory.Factory.
 */
package com.squareup.address.workflow

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class AddressModule {

  @Binds
  @PublishedApi
  internal abstract fun bindWorkflow(workflow: RealAddressWorkflow): AddressWorkflow

  @Binds
  @PublishedApi
  internal abstract fun bindViewFactoryCreator(
    factory: RealAddressViewFactory.Factory
  ): AddressViewFactory.Factory
}
