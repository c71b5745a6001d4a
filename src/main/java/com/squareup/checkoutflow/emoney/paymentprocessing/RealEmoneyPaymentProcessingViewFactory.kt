/*
 * Serves as the emoney payment-processing view factory by handing the layout runner's binding,
 * built from the injected runner factory, to the workflow base class.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealEmoneyPaymentProcessingViewFactory @Inject constructor(
  emoneyPaymentProcessingFactory: EmoneyPaymentProcessingLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
    EmoneyPaymentProcessingLayoutRunner.Binding(emoneyPaymentProcessingFactory)
),
  EmoneyPaymentProcessingViewFactory
