/*
 * Creates RealCardreaderStore objects around a preference holding SavedCardreaders, taken from the
 * provider when get runs; create wraps the provider and newInstance takes a ready preference.
 */
package com.squareup.cardreaders;

import com.f2prateek.rx.preferences2.Preference;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealCardreaderStore_Factory implements Factory<RealCardreaderStore> {
  private final Provider<Preference<SavedCardreaders>> savedCardreadersPreferenceProvider;

  public RealCardreaderStore_Factory(
      Provider<Preference<SavedCardreaders>> savedCardreadersPreferenceProvider) {
    this.savedCardreadersPreferenceProvider = savedCardreadersPreferenceProvider;
  }

  @Override
  public RealCardreaderStore get() {
    // Each get builds a new store; whether those stores share one Preference object depends on the
    // provider.
    return new RealCardreaderStore(savedCardreadersPreferenceProvider.get());
  }

  public static RealCardreaderStore_Factory create(
      Provider<Preference<SavedCardreaders>> savedCardreadersPreferenceProvider) {
    return new RealCardreaderStore_Factory(savedCardreadersPreferenceProvider);
  }

  public static RealCardreaderStore newInstance(
      Preference<SavedCardreaders> savedCardreadersPreference) {
    return new RealCardreaderStore(savedCardreadersPreference);
  }
}
