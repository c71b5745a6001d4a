/*
 * Dagger module for the Reader SDK root container: it binds RootViewSetup and
 * ActionBarNavigationHelper to their WithoutApplets-qualified versions and AppletsDrawerRunner to
 * its Noop version.
 */
package com.squareup.ui.main

import com.squareup.applet.ActionBarNavigationHelper
import com.squareup.appletsdrawer.AppletsDrawerRunner
import com.squareup.container.inversion.RootWorkflowProvider
import com.squareup.rootcontainer.dagger.Noop
import com.squareup.rootcontainer.dagger.WithoutApplets
import com.squareup.rootview.RootViewSetup
import dagger.Binds
import dagger.Module
import dagger.Provides

@Module
abstract class ReaderSdkRootContainerModule {
  companion object {
    @Provides
    fun provideRootWorkflowProvider(): RootWorkflowProvider {
      // Anything that injects RootWorkflowProvider under this module fails with
      // UnsupportedOperationException at provision time.
      throw UnsupportedOperationException("Reader Sdk 1 doesn't use RootWorkflowProvider")
    }
  }

  @Binds
  abstract fun bindRootViewSetup(
    @WithoutApplets rootViewSetup: RootViewSetup
  ): RootViewSetup

  @Binds
  abstract fun bindAppletsDrawerRunner(
    @Noop appletsDrawerRunner: AppletsDrawerRunner
  ): AppletsDrawerRunner

  @Binds
  abstract fun bindActionBarNavigationHelper(
    @WithoutApplets actionBarNavigationHelper: ActionBarNavigationHelper
  ): ActionBarNavigationHelper
}
