package com.squareup.checkout.v2.home

/**
 * Output of [CheckoutAppletWorkflow]; carries no data.
 */
object CheckoutAppletWorkflowOutput
