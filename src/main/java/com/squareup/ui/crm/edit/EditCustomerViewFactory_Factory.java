/*
 * Dagger factory for EditCustomerViewFactory, which is built from five parts: the internal view
 * factory plus view factories for groups, addresses, the date picker dialog and the list picker.
 * The instance keeps one provider per part, and get fetches all five and passes them to
 * newInstance. The static create and newInstance let callers build the factory or the target
 * without constructing providers themselves.
 */
package com.squareup.ui.crm.edit;

import com.squareup.address.workflow.AddressViewFactory;
import com.squareup.crm.groups.GroupsViewFactory;
import com.squareup.listpicker.ListPickerViewFactory;
import com.squareup.register.widgets.NohoDatePickerDialogViewFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds no state beyond its providers, so one instance can serve any number of get calls.
 */
public final class EditCustomerViewFactory_Factory implements Factory<EditCustomerViewFactory> {
  private final Provider<EditCustomerInternalViewFactory> internalViewFactoryProvider;

  private final Provider<GroupsViewFactory> groupsViewFactoryProvider;

  private final Provider<AddressViewFactory.Factory> addressViewFactoryProvider;

  private final Provider<NohoDatePickerDialogViewFactory> datePickerDialogViewFactoryProvider;

  private final Provider<ListPickerViewFactory> listPickerViewFactoryProvider;

  public EditCustomerViewFactory_Factory(
      Provider<EditCustomerInternalViewFactory> internalViewFactoryProvider,
      Provider<GroupsViewFactory> groupsViewFactoryProvider,
      Provider<AddressViewFactory.Factory> addressViewFactoryProvider,
      Provider<NohoDatePickerDialogViewFactory> datePickerDialogViewFactoryProvider,
      Provider<ListPickerViewFactory> listPickerViewFactoryProvider) {
    this.internalViewFactoryProvider = internalViewFactoryProvider;
    this.groupsViewFactoryProvider = groupsViewFactoryProvider;
    this.addressViewFactoryProvider = addressViewFactoryProvider;
    this.datePickerDialogViewFactoryProvider = datePickerDialogViewFactoryProvider;
    this.listPickerViewFactoryProvider = listPickerViewFactoryProvider;
  }

  /**
   * Each call asks every provider again, in constructor order, and builds a new view factory;
   * sharing of parts depends only on how each provider is scoped.
   */
  @Override
  public EditCustomerViewFactory get() {
    return newInstance(internalViewFactoryProvider.get(), groupsViewFactoryProvider.get(),
        addressViewFactoryProvider.get(), datePickerDialogViewFactoryProvider.get(),
        listPickerViewFactoryProvider.get());
  }

  /**
   * Same as the constructor; the provider order must match it.
   */
  public static EditCustomerViewFactory_Factory create(
      Provider<EditCustomerInternalViewFactory> internalViewFactoryProvider,
      Provider<GroupsViewFactory> groupsViewFactoryProvider,
      Provider<AddressViewFactory.Factory> addressViewFactoryProvider,
      Provider<NohoDatePickerDialogViewFactory> datePickerDialogViewFactoryProvider,
      Provider<ListPickerViewFactory> listPickerViewFactoryProvider) {
    return new EditCustomerViewFactory_Factory(internalViewFactoryProvider, groupsViewFactoryProvider,
        addressViewFactoryProvider, datePickerDialogViewFactoryProvider, listPickerViewFactoryProvider);
  }

  /**
   * Arguments pass straight through in this order, so the five parameters must line up with the
   * EditCustomerViewFactory constructor.
   */
  public static EditCustomerViewFactory newInstance(
      EditCustomerInternalViewFactory internalViewFactory, GroupsViewFactory groupsViewFactory,
      AddressViewFactory.Factory addressViewFactory,
      NohoDatePickerDialogViewFactory datePickerDialogViewFactory,
      ListPickerViewFactory listPickerViewFactory) {
    return new EditCustomerViewFactory(internalViewFactory, groupsViewFactory, addressViewFactory,
        datePickerDialogViewFactory, listPickerViewFactory);
  }
}
