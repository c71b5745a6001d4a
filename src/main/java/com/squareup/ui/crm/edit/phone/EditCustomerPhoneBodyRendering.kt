package com.squareup.ui.crm.edit.phone

import com.squareup.text.InsertingScrubber
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.text.WorkflowEditableText

/** Body rendering for [EditCustomerPhoneRendering]. */
data class EditCustomerPhoneBodyRendering(
  val countryName: String,
  val phone: WorkflowEditableText,
  val hint: String,
  val scrubber: InsertingScrubber,
  val onCountryClick: () -> Unit
) : V2Screen
