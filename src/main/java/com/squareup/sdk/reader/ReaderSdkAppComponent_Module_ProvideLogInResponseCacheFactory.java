/*
 * Builds LogInResponseCache instances by holding one Provider per parameter of
 * ReaderSdkAppComponent.Module.provideLogInResponseCache. The constructor, or create, stores the
 * providers. get() then resolves them and passes the values to the static
 * provideLogInResponseCache, which calls the module method and rejects a null result. Analytics is
 * handed on as its unresolved Provider, matching the module method's signature.
 */
package com.squareup.sdk.reader;

import android.app.Application;
import android.content.SharedPreferences;

import com.squareup.account.LogInResponseCache;
import com.squareup.analytics.Analytics;
import com.squareup.encryption.KeystoreEncryptor;
import com.squareup.persistent.PersistentFactory;
import com.squareup.util.PosBuild;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import shadow.com.google.gson.Gson;

public final class ReaderSdkAppComponent_Module_ProvideLogInResponseCacheFactory implements Factory<LogInResponseCache> {
  private final Provider<File> dataDirectoryProvider;

  private final Provider<PersistentFactory> fileFactoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<KeystoreEncryptor> keystoreEncryptorProvider;

  /**
   * Kept as a Provider and passed through without calling get(), so Analytics is not built when
   * the cache is.
   */
  private final Provider<Analytics> analyticsProvider;

  private final Provider<Application> contextProvider;

  private final Provider<PosBuild> posBuildProvider;

  private final Provider<Gson> gsonProvider;

  public ReaderSdkAppComponent_Module_ProvideLogInResponseCacheFactory(
      Provider<File> dataDirectoryProvider, Provider<PersistentFactory> fileFactoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<KeystoreEncryptor> keystoreEncryptorProvider,
      Provider<Analytics> analyticsProvider, Provider<Application> contextProvider,
      Provider<PosBuild> posBuildProvider, Provider<Gson> gsonProvider) {
    this.dataDirectoryProvider = dataDirectoryProvider;
    this.fileFactoryProvider = fileFactoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.keystoreEncryptorProvider = keystoreEncryptorProvider;
    this.analyticsProvider = analyticsProvider;
    this.contextProvider = contextProvider;
    this.posBuildProvider = posBuildProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public LogInResponseCache get() {
    // Each call resolves seven providers and constructs a new cache. This class keeps no instance,
    // so any single-instance behavior comes from how the factory is used.
    return provideLogInResponseCache(dataDirectoryProvider.get(), fileFactoryProvider.get(), sharedPreferencesProvider.get(), keystoreEncryptorProvider.get(), analyticsProvider, contextProvider.get(), posBuildProvider.get(), gsonProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static ReaderSdkAppComponent_Module_ProvideLogInResponseCacheFactory create(
      Provider<File> dataDirectoryProvider, Provider<PersistentFactory> fileFactoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<KeystoreEncryptor> keystoreEncryptorProvider,
      Provider<Analytics> analyticsProvider, Provider<Application> contextProvider,
      Provider<PosBuild> posBuildProvider, Provider<Gson> gsonProvider) {
    return new ReaderSdkAppComponent_Module_ProvideLogInResponseCacheFactory(dataDirectoryProvider, fileFactoryProvider, sharedPreferencesProvider, keystoreEncryptorProvider, analyticsProvider, contextProvider, posBuildProvider, gsonProvider);
  }

  public static LogInResponseCache provideLogInResponseCache(File dataDirectory,
      PersistentFactory fileFactory, SharedPreferences deviceSharedPreferences,
      KeystoreEncryptor keystoreEncryptor, Provider<Analytics> analytics, Application application,
      PosBuild posBuild, Gson gson) {
    // Throws NullPointerException with this message if the module method returns null, since the
    // binding is not marked Nullable.
    return Preconditions.checkNotNull(ReaderSdkAppComponent.Module.provideLogInResponseCache(dataDirectory, fileFactory, deviceSharedPreferences, keystoreEncryptor, analytics, application, posBuild, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
