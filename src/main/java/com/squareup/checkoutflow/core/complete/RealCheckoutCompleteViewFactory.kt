/*
 * Wraps the injected layout runner factory in a Binding for AbstractWorkflowViewFactory and
 * exposes the result as CheckoutCompleteViewFactory.
 */
package com.squareup.checkoutflow.core.complete

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealCheckoutCompleteViewFactory
@Inject constructor(
  checkoutCompleteFactory: CheckoutCompleteLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
    CheckoutCompleteLayoutRunner.Binding(checkoutCompleteFactory)
),
    CheckoutCompleteViewFactory
