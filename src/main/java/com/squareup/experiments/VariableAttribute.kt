package com.squareup.experiments

/**
 * Models an attribute as a variable with a typed value.
 */
sealed class VariableAttribute {
  /**
   * Holds a Long, so the full 64-bit integer range fits.
   */
  data class IntVariable(val value: Long) : VariableAttribute()
  data class BooleanVariable(val value: Boolean) : VariableAttribute()
  data class StringVariable(val value: String) : VariableAttribute()
  data class DoubleVariable(val value: Double) : VariableAttribute()
}
