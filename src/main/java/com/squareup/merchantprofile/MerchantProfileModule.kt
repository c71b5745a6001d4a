/*
 * Registers RealMerchantProfileUpdater for two Dagger lookups: as a Scoped in the set collected
 * for the logged-in scope, and as the MerchantProfileUpdater implementation.
 */
package com.squareup.merchantprofile

import com.squareup.dagger.ForScope
import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import kotlin.PublishedApi
import shadow.mortar.Scoped

@Module
abstract class MerchantProfileModule {
  @Binds
  @IntoSet
  @ForScope(LoggedInScope::class)
  @PublishedApi
  internal abstract fun bindUpdaterIntoLoggedIn(updater: RealMerchantProfileUpdater): Scoped

  @Binds @PublishedApi internal abstract fun bindProfileUpdater(updater: RealMerchantProfileUpdater): MerchantProfileUpdater
}
