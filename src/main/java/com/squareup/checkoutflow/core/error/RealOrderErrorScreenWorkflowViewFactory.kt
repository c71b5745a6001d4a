/*
 * Builds views for the order-error screen by handing its layout runner to the shared view-factory
 * base class.
 */
package com.squareup.checkoutflow.core.error

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

internal class RealOrderErrorScreenWorkflowViewFactory @Inject constructor() :
  AbstractWorkflowViewFactory(OrderErrorScreenWorkflowLayoutRunner),
  OrderErrorScreenWorkflowViewFactory
