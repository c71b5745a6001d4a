/*
 * Gathers the view factories used by the edit customer flow and hands them all to one
 * OverridingWorkflowViewFactory, so a single injected object covers the edit, groups, address,
 * date picker and list picker views.
 */
package com.squareup.ui.crm.edit

import com.squareup.address.workflow.AddressViewFactory
import com.squareup.address.workflow.LayoutType
import com.squareup.crm.groups.GroupsViewFactory
import com.squareup.listpicker.ListPickerViewFactory
import com.squareup.register.widgets.NohoDatePickerDialogViewFactory
import javax.inject.Inject
import shadow.com.squareup.workflow.OverridingWorkflowViewFactory

/**
 * Address views are created with the Noho layout type.
 */
class EditCustomerViewFactory @Inject constructor(
  editCustomerInternalViewFactory: EditCustomerInternalViewFactory,
  groupsViewFactory: GroupsViewFactory,
  addressViewFactoryFactory: AddressViewFactory.Factory,
  datePickerViewFactory: NohoDatePickerDialogViewFactory,
  listPickerViewFactory: ListPickerViewFactory
) : OverridingWorkflowViewFactory(
  editCustomerInternalViewFactory,
  groupsViewFactory,
  addressViewFactoryFactory.create(LayoutType.Noho),
  datePickerViewFactory,
  listPickerViewFactory
)
