/*
 * Turns a stored whole-number value and unit into pixels with TypedValue.applyDimension and the
 * context's display metrics; toOffset and toSize both derive from toFloat.
 */
package com.squareup.ui.resources

import android.content.Context
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.util.TypedValue.COMPLEX_UNIT_SP
import kotlinx.android.parcel.Parcelize
import kotlin.math.max
import kotlin.math.roundToInt

/** Represents a dimension that is fully defined upon creation. */
@Parcelize
data class FixedDimen(
  val value: Int,
  val unit: Unit = Unit.PX
) : DimenModel {
  override fun toOffset(context: Context): Int = toFloat(context).toInt()
  /**
   * Rounds and clamps to at least 1: 1dp at density 1.5 gives 1.5, so toOffset gives 1 and toSize
   * gives 2, and a zero value still sizes to 1.
   */
  override fun toSize(context: Context): Int = max(1, toFloat(context).roundToInt())
  override fun toFloat(context: Context): Float {
    return TypedValue.applyDimension(
        unit.androidUnit,
        value.toFloat(),
        context.resources.displayMetrics
    )
  }

  enum class Unit(internal val androidUnit: Int) {
    PX(COMPLEX_UNIT_PX),
    DP(COMPLEX_UNIT_DIP),
    SP(COMPLEX_UNIT_SP)
  }
}
