/*
 * Supplies the time-picker view factory by handing NativeTimePickerScreenDialogFactory to
 * AbstractWorkflowViewFactory.
 */
package com.squareup.time.pickers

import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import javax.inject.Inject

class RealNativeTimePickerViewFactory @Inject constructor() : AbstractWorkflowViewFactory(
    NativeTimePickerScreenDialogFactory
), NativeTimePickerViewFactory
