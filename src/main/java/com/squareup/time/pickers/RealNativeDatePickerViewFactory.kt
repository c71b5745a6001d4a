/*
 * Assembles an injectable view factory from the date-picker dialog binding, needing no constructor
 * dependencies.
 */
package com.squareup.time.pickers

import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory

class RealNativeDatePickerViewFactory @Inject constructor() :
    AbstractWorkflowViewFactory(NativeDatePickerScreenDialogFactory.Companion),
    NativeDatePickerViewFactory
