/*
 * Supplies app-scoped Dagger bindings for native library loading: a LibraryLoader backed by
 * RelinkerLibraryLoader, and the Crashnado it depends on. Each is created once per AppScope, and
 * Anvil contributes the module to that scope's component.
 */
package com.squareup.cardreader.loader

import android.app.Application
import com.squareup.crashnado.Crashnado
import com.squareup.crashnado.CrashnadoReporter
import com.squareup.crashnado.RealCrashnado
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module @ContributesTo(AppScope::class) object RelinkerLibraryLoaderModule {
  @SingleIn(AppScope::class) @Provides @JvmStatic
  fun bindRelinkerLoader(
    application: Application,
    crashnado: Crashnado,
    libraryLogger: LibraryLoader.NativeLibraryLogger
  ): LibraryLoader = RelinkerLibraryLoader(application, crashnado, libraryLogger)

  /**
   * Dagger injects the Crashnado built here into bindRelinkerLoader, so the loader and the rest of
   * the app share one instance.
   */
  @SingleIn(AppScope::class) @Provides @JvmStatic
  fun provideCrashnado(
    application: Application,
    crashReporter: CrashnadoReporter
  ): Crashnado = RealCrashnado(application, crashReporter)
}
