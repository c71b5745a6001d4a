/*
 * Produces the Preference<SavedCardreaders> binding by handing an RxSharedPreferences and a Gson
 * to CardreadersModule.Companion.provideSavedCardreadersPreference. The constructor and create
 * only keep the two providers, so both values are resolved at each get call rather than at
 * construction. The static method rejects a null preference with the given message.
 */
package com.squareup.cdx.cardreaders;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.squareup.cardreaders.SavedCardreaders;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;

public final class CardreadersModule_Companion_ProvideSavedCardreadersPreferenceFactory implements Factory<Preference<SavedCardreaders>> {
  private final Provider<RxSharedPreferences> preferencesProvider;

  private final Provider<Gson> gsonProvider;

  public CardreadersModule_Companion_ProvideSavedCardreadersPreferenceFactory(
      Provider<RxSharedPreferences> preferencesProvider, Provider<Gson> gsonProvider) {
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Preference<SavedCardreaders> get() {
    // Each call asks both providers again, preferences first, then Gson, so the providers' own
    // scoping decides whether instances repeat.
    return provideSavedCardreadersPreference(preferencesProvider.get(), gsonProvider.get());
  }

  public static CardreadersModule_Companion_ProvideSavedCardreadersPreferenceFactory create(
      Provider<RxSharedPreferences> preferencesProvider, Provider<Gson> gsonProvider) {
    return new CardreadersModule_Companion_ProvideSavedCardreadersPreferenceFactory(preferencesProvider, gsonProvider);
  }

  public static Preference<SavedCardreaders> provideSavedCardreadersPreference(
      RxSharedPreferences preferences, Gson gson) {
    // Callers holding both values directly can use this static method and skip the providers.
    return Preconditions.checkNotNull(CardreadersModule.Companion.provideSavedCardreadersPreference(preferences, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
