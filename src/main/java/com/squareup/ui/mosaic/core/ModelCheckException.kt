/*
 * Exception carrying the failing node and its tree root, able to render the whole tree with that
 * node highlighted.
 */
package com.squareup.ui.mosaic.core

import android.content.Context

class ModelCheckException(
  val root: Debuggable,
  val target: Debuggable,
  val explanation: String
) : Exception(explanation) {
  fun printTree(context: Context): String =
      LongDebugOutput().run {
        root.printTo(context, this, target)
        toString()
      }
}
