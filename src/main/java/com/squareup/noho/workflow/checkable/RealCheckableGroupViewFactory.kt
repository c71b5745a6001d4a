package com.squareup.noho.workflow.checkable

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

/**
 * Provides the view bindings for [CheckableGroupLayoutRunner] and
 * [CheckableGroupCardLayoutRunner].
 */
class RealCheckableGroupViewFactory @Inject constructor(
  checkableGroupLayoutRunnerFactory: CheckableGroupLayoutRunner.Factory
) : AbstractWorkflowViewFactory(
  CheckableGroupLayoutRunner.Binding(checkableGroupLayoutRunnerFactory),
  CheckableGroupCardLayoutRunner
), CheckableGroupViewFactory
