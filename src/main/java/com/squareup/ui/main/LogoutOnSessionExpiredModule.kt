/*
 * Binds LogoutOnSessionExpired into the set of Scoped objects qualified for the logged-in scope.
 */
package com.squareup.ui.main

import com.squareup.dagger.ForScope
import com.squareup.dagger.LoggedInScope
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.mortar.Scoped

@Module
abstract class LogoutOnSessionExpiredModule {

  @Binds
  @IntoSet
  @ForScope(LoggedInScope::class)
  abstract fun bindLogoutOnSessionExpired(logout: LogoutOnSessionExpired): Scoped
}
