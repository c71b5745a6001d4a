package com.squareup.time.pickers

import shadow.com.squareup.workflow.WorkflowViewFactory

/**
 * NativeTimePickerModule binds this to RealNativeTimePickerViewFactory.
 */
interface NativeTimePickerViewFactory : WorkflowViewFactory
