/*
 * Adds ShowSessionExpiredDialog, as a Scoped, to the set of Scoped contributions bound for
 * ActivityScope.
 */
package com.squareup.ui.main

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.ForScope
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.mortar.Scoped

@Module
abstract class SessionExpiredDialogModule {

  @IntoSet
  @ForScope(ActivityScope::class)
  @Binds
  abstract fun bindLogoutOnSessionExpired(
    showSessionExpired: ShowSessionExpiredDialog
  ): Scoped

}
