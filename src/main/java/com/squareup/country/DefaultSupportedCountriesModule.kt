/*
 * Dagger module that binds SupportedCountriesProvider to DefaultSupportedCountriesProvider
 * wherever it is installed.
 */
package com.squareup.country

import dagger.Binds
import dagger.Module

@Module
internal abstract class DefaultSupportedCountriesModule {
  @Binds
  abstract fun bindSupportedCountriesProvider(
    supportedCountriesProvider: DefaultSupportedCountriesProvider
  ): SupportedCountriesProvider
}
