/*
 * A Dagger module contributed to the activity scope through Anvil, mapping each loyalty enrollment
 * interface to its Real implementation so injection of the interface yields that class.
 */
package com.squareup.loyalty.enrollment

import com.squareup.dagger.ActivityScope
import dagger.Binds
import dagger.Module
import kotlin.PublishedApi
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Binds loyalty workflow dependencies.
 */
@Module
@ContributesTo(ActivityScope::class)
abstract class LoyaltyEnrollmentModule {

  @Binds @PublishedApi
  internal abstract fun bindLoyaltyEnrollmentWorkflow(
    real: RealLoyaltyEnrollmentWorkflow
  ): LoyaltyEnrollmentWorkflow

  @Binds @PublishedApi
  internal abstract fun bindInnerLoyaltyEnrollmentWorkflow(
    real: RealInnerLoyaltyEnrollmentWorkflow
  ): InnerLoyaltyEnrollmentWorkflow

  @Binds @PublishedApi
  internal abstract fun bindLoyaltyEnrollmentViewFactory(
    real: RealLoyaltyEnrollmentViewFactory
  ): LoyaltyEnrollmentViewFactory
}
