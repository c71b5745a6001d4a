/*
 * Builds a workflow view factory from ManualCardEntryLayoutRunner's companion and exposes it,
 * injectable, as ManualCardEntryViewFactory.
 */
package com.squareup.checkoutflow.core.manualcardentry

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealManualCardEntryViewFactory @Inject constructor() :
  AbstractWorkflowViewFactory(ManualCardEntryLayoutRunner.Companion),
  ManualCardEntryViewFactory
