/*
 * Adapts the module's bindListPickerViewFactory binding to a Dagger Factory. Each get() takes a
 * ListPickerLayoutRunner.Factory from the injected provider and passes it to the static method,
 * which delegates to ListPickerModule and rejects a null result.
 */
package com.squareup.listpicker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ListPickerModule_BindListPickerViewFactoryFactory implements Factory<ListPickerViewFactory> {
  private final Provider<ListPickerLayoutRunner.Factory> listPickerLayoutRunnerProvider;

  public ListPickerModule_BindListPickerViewFactoryFactory(
      Provider<ListPickerLayoutRunner.Factory> listPickerLayoutRunnerProvider) {
    this.listPickerLayoutRunnerProvider = listPickerLayoutRunnerProvider;
  }

  @Override
  public ListPickerViewFactory get() {
    // The provider is read on every call and nothing is cached here, so any reuse of instances
    // depends on the provider.
    return bindListPickerViewFactory(listPickerLayoutRunnerProvider.get());
  }

  public static ListPickerModule_BindListPickerViewFactoryFactory create(
      Provider<ListPickerLayoutRunner.Factory> listPickerLayoutRunnerProvider) {
    return new ListPickerModule_BindListPickerViewFactoryFactory(listPickerLayoutRunnerProvider);
  }

  public static ListPickerViewFactory bindListPickerViewFactory(
      ListPickerLayoutRunner.Factory listPickerLayoutRunner) {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null.
    return Preconditions.checkNotNull(ListPickerModule.bindListPickerViewFactory(listPickerLayoutRunner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
