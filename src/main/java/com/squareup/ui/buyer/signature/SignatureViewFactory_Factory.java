/*
 * Produces SignatureViewFactory instances for Dagger from the Features settings and a
 * SignatureLayoutRunner.Factory. get resolves both providers and hands them to newInstance, which
 * calls the constructor.
 */
package com.squareup.ui.buyer.signature;

import com.squareup.settings.server.Features;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignatureViewFactory_Factory implements Factory<SignatureViewFactory> {
  private final Provider<Features> featuresProvider;

  private final Provider<SignatureLayoutRunner.Factory> signatureFactoryProvider;

  public SignatureViewFactory_Factory(
      Provider<Features> featuresProvider,
      Provider<SignatureLayoutRunner.Factory> signatureFactoryProvider) {
    this.featuresProvider = featuresProvider;
    this.signatureFactoryProvider = signatureFactoryProvider;
  }

  @Override
  public SignatureViewFactory get() {
    return newInstance(featuresProvider.get(), signatureFactoryProvider.get());
  }

  public static SignatureViewFactory_Factory create(
      Provider<Features> featuresProvider,
      Provider<SignatureLayoutRunner.Factory> signatureFactoryProvider) {
    return new SignatureViewFactory_Factory(featuresProvider, signatureFactoryProvider);
  }

  public static SignatureViewFactory newInstance(
      Features features, SignatureLayoutRunner.Factory signatureFactory) {
    return new SignatureViewFactory(features, signatureFactory);
  }
}
