/*
 * Dagger factory that builds an EditCustomerInternalViewFactory from a provided
 * EditCustomerLayoutRunner.Factory, either through get or directly through newInstance.
 */
package com.squareup.ui.crm.edit;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditCustomerInternalViewFactory_Factory
    implements Factory<EditCustomerInternalViewFactory> {
  private final Provider<EditCustomerLayoutRunner.Factory> factoryProvider;

  public EditCustomerInternalViewFactory_Factory(
      Provider<EditCustomerLayoutRunner.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EditCustomerInternalViewFactory get() {
    // The runner factory is fetched from its provider on each call, and each call builds a new
    // instance.
    return newInstance(factoryProvider.get());
  }

  public static EditCustomerInternalViewFactory_Factory create(
      Provider<EditCustomerLayoutRunner.Factory> factoryProvider) {
    return new EditCustomerInternalViewFactory_Factory(factoryProvider);
  }

  public static EditCustomerInternalViewFactory newInstance(EditCustomerLayoutRunner.Factory factory) {
    return new EditCustomerInternalViewFactory(factory);
  }
}
