/*
 * Registers app-scoped Dagger bindings for card reader collaborators: the mag swipe failure filter
 * is bound to the never-filter implementation, and the SPE restart checker and supported reader
 * set are built directly.
 */
package com.squareup.cdx.cardreaders

import com.squareup.cardreader.MagSwipeFailureFilter
import com.squareup.cardreader.squid.common.SpeRestartChecker
import com.squareup.cardreaders.SupportedCardreaders
import com.squareup.dagger.AppScope
import dagger.Binds
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

@Module
@ContributesTo(AppScope::class)
abstract class ExternalModule {
  @Binds
  abstract fun provideMagSwipeFailureFilter(
    magSwipeFailureFilter: MagSwipeFailureFilter.NeverFilterMagSwipeFailures
  ): MagSwipeFailureFilter

  companion object {
    @Provides
    fun speRestartChecker(): SpeRestartChecker = SpeRestartChecker.None()

    /**
     * Built anew on each injection since no scope annotation is present; the positional flags
     * enable the first two readers and disable the third.
     */
    @Provides
    fun providesSupportedReaders(): SupportedCardreaders =
        SupportedCardreaders(
            true,
            true,
            false
        )
  }
}
