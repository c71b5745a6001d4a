/*
 * Binds one activity-scoped CreatedActivityProvider both as the ActivityProvider and as an
 * activity-scoped ActivityDelegate, so the lifecycle callbacks it receives update the activity it
 * hands out.
 */
package com.squareup.android.activity

import com.squareup.dagger.ActivityScope
import com.squareup.dagger.ForScope
import com.squareup.dagger.SingleIn
import com.squareup.thread.Main
import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.ui.ActivityDelegate
import com.squareup.ui.ActivityProvider

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet

@Module
abstract class ActivityProviderModule {
  @Binds abstract fun bindActivityProvider(provider: CreatedActivityProvider): ActivityProvider

  @Binds
  @IntoSet
  @ForScope(ActivityScope::class)
  abstract fun bindCreatedActivityProviderAsDelegate(
    provider: CreatedActivityProvider
  ): ActivityDelegate

  companion object {
    /**
     * Scoping keeps both bindings on the same instance; without it, the delegate and the provider
     * would be separate objects.
     */
    @SingleIn(ActivityScope::class)
    @Provides
    fun provideCreatedActivityProvider(
      @Main mainThreadEnforcer: ThreadEnforcer
    ) = CreatedActivityProvider(mainThreadEnforcer)
  }
}
