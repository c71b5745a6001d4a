/*
 * A Dagger module that binds the empty applet list and the empty selection stream to their
 * interfaces.
 */
package com.squareup.applet

import dagger.Binds
import dagger.Module
import kotlin.PublishedApi

@Module
abstract class NoAppletsModule {
  @Binds
  @PublishedApi
  internal abstract fun bindNoAppletSelection(
    noAppletSelection: NoAppletSelection
  ): AppletSelection

  @Binds
  @PublishedApi
  internal abstract fun bindNoApplets(noApplets: NoApplets): Applets
}
