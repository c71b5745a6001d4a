/*
 * Anvil contributes this module to the app scope, so every RootSpinner injected there resolves to
 * the do-nothing spinner.
 */
package com.squareup.rootspinner

import com.squareup.dagger.AppScope
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
public abstract class NoOpRootSpinnerModule {
  @Binds public abstract fun bindRootSpinner(spinner: NoOpRootSpinner): RootSpinner
}
