/*
 * Helpers for ConstraintSet side constants: checking a value against START, TOP, END and BOTTOM,
 * giving sides readable names, mapping a side to its opposite, and sorting sides into horizontal
 * and vertical.
 */
package com.squareup.ui.blueprint.core

import androidx.constraintlayout.widget.ConstraintSet

private val SIDES = arrayOf(
    ConstraintSet.START,
    ConstraintSet.TOP,
    ConstraintSet.END,
    ConstraintSet.BOTTOM)

internal fun Int.isAValidSide() = SIDES.contains(this)

internal val Int.sideName
  get() = when (this) {
    ConstraintSet.START  -> "START"
    ConstraintSet.END    -> "END"
    ConstraintSet.TOP    -> "TOP"
    ConstraintSet.BOTTOM -> "BOTTOM"
    else                 -> "WTF! $this"
  }

val Int.oppositeSide
  get() =
    when (this) {
      ConstraintSet.START  -> ConstraintSet.END
      ConstraintSet.END    -> ConstraintSet.START
      ConstraintSet.TOP    -> ConstraintSet.BOTTOM
      ConstraintSet.BOTTOM -> ConstraintSet.TOP
      else   -> throw IllegalStateException("Invalid side: $this")
    }

/**
 * Any value other than START or END counts as vertical, even one that is not a valid side.
 */
fun Int.isVertical() = !this.isHorizontal()

fun Int.isHorizontal() = this == ConstraintSet.START || this == ConstraintSet.END
