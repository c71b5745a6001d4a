/*
 * Declares a view factory whose nested Factory builds one for a chosen layout type.
 */
package com.squareup.address.workflow

import shadow.com.squareup.workflow.WorkflowViewFactory

interface AddressViewFactory : WorkflowViewFactory {
  interface Factory {
    fun create(layoutType: LayoutType = LayoutType.NohoWithLabels): WorkflowViewFactory
  }
}
