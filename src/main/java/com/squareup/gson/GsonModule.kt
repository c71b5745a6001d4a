/*
 * Supplies the dependency graph with two Gson instances: an unqualified default and one requested
 * through the WireGson qualifier.
 */
package com.squareup.gson

import com.squareup.dagger.AppScope
import dagger.Module
import dagger.Provides
import shadow.com.google.gson.Gson
import shadow.com.squareup.anvil.annotations.ContributesTo

@ContributesTo(AppScope::class)
@Module
object GsonModule {

  @Provides
  fun provideGson(): Gson = GsonProvider.gson()

  @WireGson
  @Provides
  fun provideWireGson(): Gson = WireGsonProvider.gson()
}
