/*
 * Dagger module contributed to LoggedInScope that binds the Real pairing starter workflow and Real
 * pairing view factory to the interfaces the rest of the code injects.
 */
package com.squareup.cdx.blepairing

import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(LoggedInScope::class)
@Module
abstract class BlePairingModule {
  @Binds
  internal abstract fun bindPairingStarterWorkflow(
      workflow: RealPairingStarterWorkflow
  ) : PairingStarterWorkflow
  @Binds
  internal abstract fun bindPairingViewFactory(
    viewFactory: RealPairingViewFactory
  ) : PairingViewFactory
}
