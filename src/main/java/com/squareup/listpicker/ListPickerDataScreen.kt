/*
 * Wraps picker screen data so it can be shown as a V2Screen.
 */
package com.squareup.listpicker

import shadow.com.squareup.workflow.legacy.V2Screen

data class ListPickerDataScreen(
  val data: ScreenData.PickerScreen
) : V2Screen
