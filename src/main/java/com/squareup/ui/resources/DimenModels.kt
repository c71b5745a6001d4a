package com.squareup.ui.resources

/** Shared instance for a zero dimension, whatever the unit. */
private val ZERO_DIMEN = FixedDimen(0)

/** Creates a [DimenModel] representing a dimension in pixels. */
val Int.px: FixedDimen
  get() = if (this == 0) ZERO_DIMEN else FixedDimen(this, unit = FixedDimen.Unit.PX)

/** Creates a [DimenModel] representing a dimension in density-independent pixels. */
val Int.dp: FixedDimen
  get() = if (this == 0) ZERO_DIMEN else FixedDimen(this, unit = FixedDimen.Unit.DP)

/** Creates a [DimenModel] representing a dimension in scalable pixels. */
val Int.sp: FixedDimen
  get() = if (this == 0) ZERO_DIMEN else FixedDimen(this, unit = FixedDimen.Unit.SP)
