/*
 * Node in a debuggable tree that can describe and check itself.
 */
package com.squareup.ui.mosaic.core

import android.content.Context

interface Debuggable {
  fun debugString(context: Context): String
  fun forDebuggableChildren(block: (Debuggable) -> Unit)
  fun check(): String? = null
}
