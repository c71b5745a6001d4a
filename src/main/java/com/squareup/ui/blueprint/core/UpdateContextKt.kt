/*
 * ConstraintSet extensions that pass connect and setMargin calls through unchanged, with the same
 * arguments.
 */
@file:JvmName("UpdateContextKt")

package com.squareup.ui.blueprint.core

import androidx.constraintlayout.widget.ConstraintSet

internal fun ConstraintSet.connectAndLog(
  fromId: Int,
  fromSide: Int,
  toId: Int,
  toSide: Int,
  margin: Int
) {
  this.connect(fromId, fromSide, toId, toSide, margin)
}

internal fun ConstraintSet.setMarginAndLog(
  id: Int,
  side: Int,
  margin: Int
) {
  this.setMargin(id, side, margin)
}
