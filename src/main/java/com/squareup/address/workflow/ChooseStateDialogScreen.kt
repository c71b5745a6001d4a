package com.squareup.address.workflow

import com.squareup.CountryCode
import shadow.com.squareup.workflow.legacy.V2Screen

/** Screen that shows a dialog asking to choose the state */
data class ChooseStateDialogScreen(
  val countryCode: CountryCode?,
  val onSelected: (StateInfo) -> Unit,
  val onCanceled: () -> Unit
) : V2Screen
