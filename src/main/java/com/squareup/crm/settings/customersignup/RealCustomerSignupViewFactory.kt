package com.squareup.crm.settings.customersignup

import com.squareup.crm.settings.customersignup.errors.ServerErrorDialogFactory
import com.squareup.crm.settings.customersignup.errors.ServerErrorDialogScreen
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

/**
 * Real implementation of [CustomerSignupViewFactory].
 */
class RealCustomerSignupViewFactory @Inject internal constructor(
  customerSignupLayoutRunnerFactory: CustomerSignupLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
    CustomerSignupLayoutRunner.Binding(customerSignupLayoutRunnerFactory),
    AbstractWorkflowViewFactory.bindDialog(ServerErrorDialogScreen::class, ::ServerErrorDialogFactory)
), CustomerSignupViewFactory
