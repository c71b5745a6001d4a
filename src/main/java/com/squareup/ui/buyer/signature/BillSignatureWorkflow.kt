package com.squareup.ui.buyer.signature

import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.legacy.Screen

/**
 * A workflow for signing a bill.
 */
@Deprecated("Should be using [SignatureWorkflow]")
interface BillSignatureWorkflow
  : Workflow<Unit, SignatureOutput, Screen>
