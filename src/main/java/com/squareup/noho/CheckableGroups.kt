package com.squareup.noho

/**
 * Sets checked without triggering the [ListenableCheckable.onCheckedChange] listener.
 */
fun <T> ListenableCheckable<T>.setCheckedSilently(value: Boolean) {
  // Already in that state: nothing changes and the listener is left untouched.
  if (value == this.isChecked) return
  val callback = onCheckedChange
  onCheckedChange = null
  this.isChecked = value
  onCheckedChange = callback
}
