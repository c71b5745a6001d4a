/*
 * Dagger members injector that fills the three @Inject fields of BillHistoryDetailView from
 * providers. injectMembers asks each provider for an instance in a fixed order (features,
 * presenter, legacy presenter) and assigns it through the static inject methods. Those methods
 * write the package-visible fields directly, which only works because the fields are not private.
 */
package com.squareup.ui.activity;

import com.squareup.settings.server.Features;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class BillHistoryDetailView_MembersInjector implements MembersInjector<BillHistoryDetailView> {
  private final Provider<Features> featuresProvider;

  private final Provider<TransactionHistoryDetailPresenter> presenterProvider;

  private final Provider<LegacyBillHistoryDetailPresenter> legacyPresenterProvider;

  public BillHistoryDetailView_MembersInjector(Provider<Features> featuresProvider,
      Provider<TransactionHistoryDetailPresenter> presenterProvider,
      Provider<LegacyBillHistoryDetailPresenter> legacyPresenterProvider) {
    this.featuresProvider = featuresProvider;
    this.presenterProvider = presenterProvider;
    this.legacyPresenterProvider = legacyPresenterProvider;
  }

  public static MembersInjector<BillHistoryDetailView> create(
      Provider<Features> featuresProvider,
      Provider<TransactionHistoryDetailPresenter> presenterProvider,
      Provider<LegacyBillHistoryDetailPresenter> legacyPresenterProvider) {
    // Static factory that wraps the three providers without calling them, so no instance is
    // fetched until injectMembers runs.
    return new BillHistoryDetailView_MembersInjector(featuresProvider, presenterProvider, legacyPresenterProvider);
  }

  @Override
  public void injectMembers(BillHistoryDetailView instance) {
    // The providers are queried on every call. Whether the view gets a shared or a fresh instance
    // depends on how each provider is scoped.
    injectFeatures(instance, featuresProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectLegacyPresenter(instance, legacyPresenterProvider.get());
  }

  /**
   * Records the fully qualified field that this setter targets.
   */
  @InjectedFieldSignature("com.squareup.ui.activity.BillHistoryDetailView.features")
  public static void injectFeatures(BillHistoryDetailView instance, Features features) {
    // A plain field write that runs no other logic, so the view sees the value as soon as this
    // returns.
    instance.features = features;
  }

  @InjectedFieldSignature("com.squareup.ui.activity.BillHistoryDetailView.presenter")
  public static void injectPresenter(BillHistoryDetailView instance,
      TransactionHistoryDetailPresenter presenter) {
    instance.presenter = presenter;
  }

  @InjectedFieldSignature("com.squareup.ui.activity.BillHistoryDetailView.legacyPresenter")
  public static void injectLegacyPresenter(BillHistoryDetailView instance,
      LegacyBillHistoryDetailPresenter legacyPresenter) {
    instance.legacyPresenter = legacyPresenter;
  }
}
