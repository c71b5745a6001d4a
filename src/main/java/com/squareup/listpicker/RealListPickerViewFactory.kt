/*
 * Builds a workflow view factory from the empty-state and list-picker layout runners.
 */
package com.squareup.listpicker

import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealListPickerViewFactory(
  listPickerLayoutRunnerFactory: ListPickerLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
  EmptyStateLayoutRunner,
  ListPickerLayoutRunner.Binding(listPickerLayoutRunnerFactory)
), ListPickerViewFactory
