/*
 * A Dagger module, contributed to the activity scope through Anvil, that binds the drawerless
 * action bar helper.
 */
package com.squareup.applet

import com.squareup.dagger.ActivityScope
import com.squareup.rootcontainer.dagger.WithoutApplets
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(ActivityScope::class)
@Module
abstract class NoopActionBarNavHelperModule {
  /**
   * Only injection sites that carry the `WithoutApplets` qualifier receive this helper.
   */
  @Binds
  @WithoutApplets
  abstract fun bindNoAppletsDrawerActionBarNavigationHelper(
    noAppletsDrawerActionBarNavigationHelper: NoAppletsDrawerActionBarNavigationHelper
  ): ActionBarNavigationHelper
}
