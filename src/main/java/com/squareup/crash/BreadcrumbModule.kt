package com.squareup.crash

import com.squareup.dagger.AppScope
import com.squareup.dagger.ForScope
import com.squareup.dagger.SingleIn
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.mortar.Scoped

/**
 * Binds the dependencies required when installing the crash breadcrumb system into a scope.
 */
@Module
@ContributesTo(AppScope::class)
abstract class BreadcrumbModule {

  /** Installs and uninstalls the breadcrumb logger into the Crash breadcrumb system */
  @Binds
  @ForScope(AppScope::class)
  @IntoSet
  @SingleIn(AppScope::class)
  abstract fun bindBreadcrumbInstaller(installer: CrashBreadcrumbInstaller): Scoped
}
