/*
 * Wraps empty-state data as the V2Screen that EmptyStateLayoutRunner displays.
 */
package com.squareup.listpicker

import shadow.com.squareup.workflow.legacy.V2Screen

data class ListPickerEmptyScreen(
  val data: ScreenData.EmptyStateScreen
) : V2Screen
