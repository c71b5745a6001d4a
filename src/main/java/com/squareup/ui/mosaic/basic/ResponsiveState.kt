/*
 * Width and height in pixels of a laid-out or measured view, with its Context.
 */
package com.squareup.ui.mosaic.basic

import android.content.Context

public data class ResponsiveState(
  val context: Context,
  val width: Int,
  val height: Int
)
