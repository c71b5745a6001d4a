package com.squareup.time.pickers

import shadow.com.squareup.workflow.WorkflowViewFactory

/**
 * Implement this interface to provide a configuration for showing a native date picker in your
 * app.
 */
interface NativeDatePickerViewFactory : WorkflowViewFactory
