/*
 * Sink for indented, optionally highlighted debug text lines.
 */
package com.squareup.ui.mosaic.core

interface DebugOutput {
  fun print(
    text: String,
    highlighted: Boolean = false
  )

  fun indent()
  fun outdent()
}
