/*
 * Dagger module for the edit-customer flow: includes address, groups, list-picker and
 * phone-scrubber bindings and binds the workflow and runner interfaces to their real
 * implementations.
 */
package com.squareup.ui.crm.edit

import com.squareup.address.workflow.AddressModule
import com.squareup.crm.groups.CrmGroupsModule
import com.squareup.listpicker.ListPickerModule
import com.squareup.text.scrubber.PhoneNumberScrubberFactoryModule
import dagger.Binds
import dagger.Module

@Module(includes = [
  AddressModule::class,
  CrmGroupsModule::class,
  ListPickerModule::class,
  PhoneNumberScrubberFactoryModule::class])
abstract class EditCustomerModule {
  @Binds
  abstract fun bindWorkflow(
      realWorkflow: RealEditCustomerWorkflow
  ): EditCustomerWorkflow

  @Binds
  abstract fun bindWorkflowRunner(
      realWorkflowRunner: RealEditCustomerWorkflowRunner
  ): EditCustomerWorkflowRunner
}
