/*
 * Builds the view factory for the edit-customer flow from the main edit layout (via the injected
 * factory), the phone editor layout and the error dialog.
 */
package com.squareup.ui.crm.edit

import com.squareup.crm.workflow.ErrorDialogFactory
import com.squareup.ui.crm.edit.phone.EditCustomerPhoneLayoutRunner
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class EditCustomerInternalViewFactory @Inject constructor(
  editCustomerLayoutRunnerFactory: EditCustomerLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
 EditCustomerLayoutRunner.Binding(editCustomerLayoutRunnerFactory),
 EditCustomerPhoneLayoutRunner,
 ErrorDialogFactory
)
