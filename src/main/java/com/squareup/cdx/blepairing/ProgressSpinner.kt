/*
 * A screen value that carries only the text shown while loading.
 */
package com.squareup.cdx.blepairing

import shadow.com.squareup.workflow.legacy.V2Screen

data class ProgressSpinner(
  val loadingText: String
) : V2Screen
