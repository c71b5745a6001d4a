/*
 * Wraps the layout runner's binding, built from the injected runner factory, in the workflow view
 * factory base class and exposes it as an EmoneyPaymentProcessingViewFactory.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import javax.inject.Inject

import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealT2EmoneyPaymentProcessingViewFactory @Inject constructor(
  emoneyPaymentProcessingFactory: T2EmoneyPaymentProcessingLayoutRunner.Factory
) : EmoneyPaymentProcessingViewFactory,
  AbstractWorkflowViewFactory(
      T2EmoneyPaymentProcessingLayoutRunner.Binding(emoneyPaymentProcessingFactory)
  )
