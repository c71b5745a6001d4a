/*
 * Formats a ConstraintSet size for display as WRAP, MATCH, or a pixel count such as 120px.
 */
package com.squareup.ui.blueprint.core

import androidx.constraintlayout.widget.ConstraintSet

val Int.sizeName
  get() = when (this) {
    ConstraintSet.WRAP_CONTENT -> "WRAP"
    ConstraintSet.MATCH_CONSTRAINT -> "MATCH"
    else ->"${this}px"
  }
