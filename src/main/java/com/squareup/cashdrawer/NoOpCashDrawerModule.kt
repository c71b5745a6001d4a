/*
 * Binds NoOpCashDrawerTracker as CashDrawerTracker in the LoggedInScope component, so injected
 * trackers report no drawers and ignore calls.
 */
package com.squareup.cashdrawer

import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(LoggedInScope::class)
abstract class NoOpCashDrawerModule {

  @Binds
  abstract fun bindNoOpCashDrawerTracker(
    noOpCashDrawerTracker: NoOpCashDrawerTracker
  ): CashDrawerTracker
}
