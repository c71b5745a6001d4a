package com.squareup.ui.crm.edit

import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen

/** Models the [EditCustomerWorkflow] screen. */
data class EditCustomerScreen(
    val title: TextModel<String>?,
    val data: List<EditCustomerRow> = listOf(),
    val showSpinner: Boolean = false,
    val saveEnabled: Boolean = false,
    val onSave: () -> Unit = {},
    val onClose: () -> Unit = {}
) : V2Screen
