/*
 * Dagger factory for RealEditCustomerWorkflow, which needs fifteen dependencies: child workflows
 * for list picking, group choice, addresses, the date picker dialog and phone editing, group and
 * merchant loaders, a service helper, analytics, resources, a country code, a date, two date
 * formats and a phone number helper. The constructor stores one provider per dependency; get
 * fetches each one and passes them to newInstance in the same fixed order. create and newInstance
 * offer the same building steps as static calls.
 */
package com.squareup.ui.crm.edit;

import com.squareup.CountryCode;
import com.squareup.address.workflow.AddressWorkflow;
import com.squareup.analytics.Analytics;
import com.squareup.crm.RolodexGroupLoader;
import com.squareup.crm.RolodexMerchantLoader;
import com.squareup.crm.RolodexServiceHelper;
import com.squareup.crm.groups.choose.ChooseGroupsWorkflow;
import com.squareup.listpicker.ListPickerWorkflow;
import com.squareup.register.widgets.NohoDatePickerDialogWorkflow;
import com.squareup.text.PhoneNumberHelper;
import com.squareup.ui.crm.edit.phone.EditCustomerPhoneWorkflow;
import com.squareup.util.Res;

import dagger.internal.Factory;

import java.text.DateFormat;

import javax.inject.Provider;

import org.threeten.bp.LocalDate;

/**
 * Fields, constructor, create and newInstance all keep the same fifteen-dependency order, and get
 * relies on it to pass each value to the right constructor parameter.
 */
public final class RealEditCustomerWorkflow_Factory implements Factory<RealEditCustomerWorkflow> {
  private final Provider<ListPickerWorkflow> listPickerWorkflowProvider;

  private final Provider<ChooseGroupsWorkflow> chooseGroupsWorkflowProvider;

  private final Provider<AddressWorkflow> addressWorkflowProvider;

  private final Provider<NohoDatePickerDialogWorkflow> datePickerDialogWorkflowProvider;

  private final Provider<EditCustomerPhoneWorkflow> phoneWorkflowProvider;

  private final Provider<RolodexGroupLoader> groupLoaderProvider;

  private final Provider<RolodexMerchantLoader> merchantLoaderProvider;

  private final Provider<RolodexServiceHelper> serviceHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<Res> resProvider;

  private final Provider<CountryCode> countryCodeProvider;

  /**
   * The date is read once per get and fixed in the built workflow, so a workflow that lives past
   * midnight still holds the earlier date.
   */
  private final Provider<LocalDate> localDateProvider;

  /**
   * Both date format providers have the same type, so only their position tells them apart.
   */
  private final Provider<DateFormat> dateFormatProvider;

  /**
   * Goes to the workflow's second DateFormat parameter; swapping it with dateFormatProvider still
   * compiles but changes which format the workflow uses where.
   */
  private final Provider<DateFormat> secondDateFormatProvider;

  private final Provider<PhoneNumberHelper> phoneNumberHelperProvider;

  /**
   * Providers are only stored here; no dependency is fetched until get.
   */
  public RealEditCustomerWorkflow_Factory(Provider<ListPickerWorkflow> listPickerWorkflowProvider,
      Provider<ChooseGroupsWorkflow> chooseGroupsWorkflowProvider,
      Provider<AddressWorkflow> addressWorkflowProvider,
      Provider<NohoDatePickerDialogWorkflow> datePickerDialogWorkflowProvider,
      Provider<EditCustomerPhoneWorkflow> phoneWorkflowProvider,
      Provider<RolodexGroupLoader> groupLoaderProvider,
      Provider<RolodexMerchantLoader> merchantLoaderProvider,
      Provider<RolodexServiceHelper> serviceHelperProvider, Provider<Analytics> analyticsProvider,
      Provider<Res> resProvider, Provider<CountryCode> countryCodeProvider,
      Provider<LocalDate> localDateProvider, Provider<DateFormat> dateFormatProvider,
      Provider<DateFormat> secondDateFormatProvider,
      Provider<PhoneNumberHelper> phoneNumberHelperProvider) {
    this.listPickerWorkflowProvider = listPickerWorkflowProvider;
    this.chooseGroupsWorkflowProvider = chooseGroupsWorkflowProvider;
    this.addressWorkflowProvider = addressWorkflowProvider;
    this.datePickerDialogWorkflowProvider = datePickerDialogWorkflowProvider;
    this.phoneWorkflowProvider = phoneWorkflowProvider;
    this.groupLoaderProvider = groupLoaderProvider;
    this.merchantLoaderProvider = merchantLoaderProvider;
    this.serviceHelperProvider = serviceHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.resProvider = resProvider;
    this.countryCodeProvider = countryCodeProvider;
    this.localDateProvider = localDateProvider;
    this.dateFormatProvider = dateFormatProvider;
    this.secondDateFormatProvider = secondDateFormatProvider;
    this.phoneNumberHelperProvider = phoneNumberHelperProvider;
  }

  @Override
  public RealEditCustomerWorkflow get() {
    // Every call fetches all fifteen values, in field order, and builds a new workflow; whether
    // the child workflows and loaders are shared depends on each provider's scope.
    return newInstance(listPickerWorkflowProvider.get(), chooseGroupsWorkflowProvider.get(),
        addressWorkflowProvider.get(), datePickerDialogWorkflowProvider.get(),
        phoneWorkflowProvider.get(), groupLoaderProvider.get(), merchantLoaderProvider.get(),
        serviceHelperProvider.get(), analyticsProvider.get(), resProvider.get(),
        countryCodeProvider.get(), localDateProvider.get(), dateFormatProvider.get(),
        secondDateFormatProvider.get(), phoneNumberHelperProvider.get());
  }

  /**
   * Same argument order as the constructor, including the two DateFormat providers.
   */
  public static RealEditCustomerWorkflow_Factory create(
      Provider<ListPickerWorkflow> listPickerWorkflowProvider,
      Provider<ChooseGroupsWorkflow> chooseGroupsWorkflowProvider,
      Provider<AddressWorkflow> addressWorkflowProvider,
      Provider<NohoDatePickerDialogWorkflow> datePickerDialogWorkflowProvider,
      Provider<EditCustomerPhoneWorkflow> phoneWorkflowProvider,
      Provider<RolodexGroupLoader> groupLoaderProvider,
      Provider<RolodexMerchantLoader> merchantLoaderProvider,
      Provider<RolodexServiceHelper> serviceHelperProvider, Provider<Analytics> analyticsProvider,
      Provider<Res> resProvider, Provider<CountryCode> countryCodeProvider,
      Provider<LocalDate> localDateProvider, Provider<DateFormat> dateFormatProvider,
      Provider<DateFormat> secondDateFormatProvider,
      Provider<PhoneNumberHelper> phoneNumberHelperProvider) {
    // Each provider is passed through unchanged in its declared position.
    return new RealEditCustomerWorkflow_Factory(listPickerWorkflowProvider, chooseGroupsWorkflowProvider, addressWorkflowProvider, datePickerDialogWorkflowProvider, phoneWorkflowProvider, groupLoaderProvider, merchantLoaderProvider, serviceHelperProvider, analyticsProvider, resProvider, countryCodeProvider, localDateProvider, dateFormatProvider, secondDateFormatProvider, phoneNumberHelperProvider);
  }

  /**
   * Builds the workflow from ready values; callers must keep the two DateFormat arguments in the
   * order the workflow expects, since the types cannot catch a swap.
   */
  public static RealEditCustomerWorkflow newInstance(ListPickerWorkflow listPickerWorkflow,
      ChooseGroupsWorkflow chooseGroupsWorkflow, AddressWorkflow addressWorkflow,
      NohoDatePickerDialogWorkflow datePickerDialogWorkflow,
      EditCustomerPhoneWorkflow phoneWorkflow, RolodexGroupLoader groupLoader,
      RolodexMerchantLoader merchantLoader, RolodexServiceHelper serviceHelper,
      Analytics analytics, Res res, CountryCode countryCode, LocalDate localDate,
      DateFormat dateFormat, DateFormat secondDateFormat, PhoneNumberHelper phoneNumberHelper) {
    // Arguments are forwarded in the exact order the RealEditCustomerWorkflow constructor declares
    // them.
    return new RealEditCustomerWorkflow(listPickerWorkflow, chooseGroupsWorkflow, addressWorkflow, datePickerDialogWorkflow, phoneWorkflow, groupLoader, merchantLoader, serviceHelper, analytics, res, countryCode, localDate, dateFormat, secondDateFormat, phoneNumberHelper);
  }
}
