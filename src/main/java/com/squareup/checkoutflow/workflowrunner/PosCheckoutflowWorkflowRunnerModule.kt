/*
 * Dagger module that binds RealCheckoutWorkflowRunner wherever a CheckoutWorkflowRunner is
 * injected, so both share one instance.
 */
package com.squareup.checkoutflow.workflowrunner

import dagger.Binds
import dagger.Module

@Module
abstract class PosCheckoutflowWorkflowRunnerModule {

  @Binds
  abstract fun providePosCheckoutflowWorkflowRunner(
    realCheckoutWorkflowRunner: RealCheckoutWorkflowRunner
  ): CheckoutWorkflowRunner
}
