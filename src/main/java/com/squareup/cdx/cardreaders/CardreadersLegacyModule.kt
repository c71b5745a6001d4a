/*
 * Dagger module that takes the place of RealCardreadersModule in the app scope and chooses between
 * the V2 and legacy card reader stacks by the USE_V2_CARDREADERS feature flag. Both candidates
 * arrive as Lazy, so only the chosen one is ever built. It also provides the saved-reader map
 * persisted as JSON in device preferences, and looks up the CardReaderContextParent component from
 * the application context.
 */
package com.squareup.cdx.cardreaders

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.cardreader.CardReaderContextParent
import com.squareup.cardreader.LegacyDelegateProvider
import com.squareup.cardreader.SavedCardReader
import com.squareup.cardreaders.Cardreaders
import com.squareup.cardreaders.LegacyCardreaders
import com.squareup.cardreaders.RealCardreaders
import com.squareup.cardreaders.V2ApiShim
import com.squareup.cardreaders.reverse.V2LegacyApiShim
import com.squareup.dagger.AppScope
import com.squareup.dagger.Components
import com.squareup.dagger.SingleIn
import com.squareup.settings.DeviceSettings
import com.squareup.settings.Preferences
import com.squareup.settings.server.Features
import dagger.Binds
import dagger.Lazy
import dagger.Module
import dagger.Provides
import shadow.com.google.gson.Gson
import shadow.com.google.gson.reflect.TypeToken
import shadow.com.squareup.anvil.annotations.ContributesTo
import shadow.com.squareup.mortar.AppContextWrapper

@ContributesTo(AppScope::class, replaces = RealCardreadersModule::class)
@Module
abstract class CardreadersLegacyModule {
  @Binds abstract fun provideLegacyDelegate(
    v2ApiShim: V2LegacyApiShim
  ): LegacyDelegateProvider

  companion object {
    @Provides
    fun provideCardreaders(
      features: Features,
      legacyCardreaders: Lazy<LegacyCardreaders>,
      realCardreaders: Lazy<RealCardreaders>
    ): Cardreaders {
      // This provider is unscoped, so the flag is read again on each injection of Cardreaders.
      return if (features.isEnabled(Features.Feature.USE_V2_CARDREADERS)) {
        realCardreaders.get()
      } else {
        legacyCardreaders.get()
      }
    }

    @Provides
    @SingleIn(AppScope::class)
    @SavedCardReader.SavedCardReaderStore
    fun providePairedReaderNames(
      @DeviceSettings preferences: RxSharedPreferences,
      gson: Gson
    ): Preference<Map<String, SavedCardReader>> {
      // Stored under "saved-cardreaders" with an empty map as default; the anonymous TypeToken
      // keeps the generic Map type so Gson can rebuild values as SavedCardReader.
      return Preferences.getGsonGeneric(
          preferences, "saved-cardreaders", gson, emptyMap(),
          object : TypeToken<Map<String, SavedCardReader>>() {}
      )
    }

    @Provides
    fun appContextWrapper():CardReaderContextParent{
      val appContext = AppContextWrapper.appContext()
      return Components.component(appContext, CardReaderContextParent::class.java)
    }

    @Provides
    fun provideV2ApiShim(features: Features, realV2Hub: Lazy<V2LegacyApiShim>): V2ApiShim {
      // Same flag check as provideCardreaders; the fallback object overrides nothing, which
      // compiles only because every V2ApiShim member has a default.
      return if(features.isEnabled(Features.Feature.USE_V2_CARDREADERS)) {
        realV2Hub.get()
      } else{
        // Used when V2 cardreaders are disabled.
        object : V2ApiShim {}
      }
    }
  }
}
