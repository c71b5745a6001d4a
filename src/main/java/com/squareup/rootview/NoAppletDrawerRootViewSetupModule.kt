/*
 * Supplies the RootViewSetup used where applets are absent; the qualifier keeps this binding apart
 * from any unqualified RootViewSetup, so only injection points marked WithoutApplets receive it.
 */
package com.squareup.rootview

import com.squareup.dagger.ActivityScope
import com.squareup.rootcontainer.dagger.WithoutApplets
import dagger.Binds
import dagger.Module
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Contributes NoAppletDrawerRootViewSetup into the activity scope as the
 * [WithoutApplets] RootViewSetup.
 */
@Module
@ContributesTo(ActivityScope::class)
public abstract class NoAppletDrawerRootViewSetupModule {
  @WithoutApplets
  @Binds public abstract fun bindNoAppletDrawerRootViewSetup(
    rootViewSetup: NoAppletDrawerRootViewSetup
  ): RootViewSetup
}
