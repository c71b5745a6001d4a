/*
 * Accumulates debug lines in a string, two spaces per indent level, each prefixed with a dash.
 */
package com.squareup.ui.mosaic.core

class LongDebugOutput : DebugOutput {
  private var indent = 0
  val sb = StringBuilder()

  override fun indent() {
    indent++
  }

  override fun print(
    text: String,
    highlighted: Boolean
  ) {
    repeat(indent) {
      sb.append("  ")
    }
    sb.append("- ")
    // Example: highlighted "x" at level 1 gives "  - >>> x <<<".
    if (highlighted) sb.append(">>> ")
    sb.append(text)
    if (highlighted) sb.append(" <<<")
    sb.append('\n')
  }

  override fun outdent() {
    indent--
  }

  override fun toString() = sb.toString()
}
