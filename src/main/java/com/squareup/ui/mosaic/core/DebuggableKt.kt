/*
 * Walks a debuggable tree depth-first, either validating each node or printing it indented.
 */
@file:JvmName("DebuggableKt")

package com.squareup.ui.mosaic.core

import android.content.Context

fun Debuggable.checkTree() {
  val root = this

  fun check(self: Debuggable) {
    // The first node whose check returns a message aborts the walk, reporting both root and that
    // node.
    self.check()
        ?.let { failure ->
          throw ModelCheckException(root, self, failure)
        }
    self.forDebuggableChildren { it -> check(it) }
  }
  check(this)
}

fun Debuggable.printTo(
  context: Context,
  output: DebugOutput,
  vararg highlight: Debuggable
) {
  output.print(debugString(context), highlight.contains(this))
  output.indent()
  forDebuggableChildren {
    it.printTo(context, output, *highlight)
  }
  output.outdent()
}
