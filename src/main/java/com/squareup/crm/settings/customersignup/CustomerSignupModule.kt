/*
 * Dagger module that binds the customer signup view factory and workflow interfaces to their Real
 * implementations, so injecting either interface supplies those classes.
 */
package com.squareup.crm.settings.customersignup

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
internal abstract class CustomerSignupModule {
  @Binds @PublishedApi internal abstract fun bindCustomerSignupViewFactory(
    realViewFactory: RealCustomerSignupViewFactory
  ): CustomerSignupViewFactory
  @Binds @PublishedApi internal abstract fun bindCustomerSignupWorkflow(
    realWorkflow: RealCustomerSignupWorkflow
  ): CustomerSignupWorkflow
}
