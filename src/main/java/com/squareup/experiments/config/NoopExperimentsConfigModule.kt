/*
 * Dagger module, contributed to AppScope through Anvil, that binds ExperimentsClient and
 * ExperimentsClientInitializer to singleton no-op objects.
 */
package com.squareup.experiments.config

import com.squareup.dagger.AppScope
import com.squareup.experiments.ExperimentsClient
import com.squareup.experiments.ExperimentsClientInitializer
import dagger.Module
import dagger.Provides
import shadow.com.squareup.anvil.annotations.ContributesTo

/**
 * Provides the no-op experiments client and initializer.
 */
@Module
@ContributesTo(AppScope::class)
object NoopExperimentsConfigModule {
    /**
     * Returns the same NoopExperimentsClient object on each call, so every injection site shares
     * one instance.
     */
    @Provides
    fun provideExperimentsClient(): ExperimentsClient = NoopExperimentsClient

    @Provides
    fun provideExperimentsClientInitializer(): ExperimentsClientInitializer =
        NoopExperimentsClientInitializer
}
