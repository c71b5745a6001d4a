@file:JvmName("AppletsKt")

package com.squareup.applet

import kotlin.reflect.KClass

/**
 * Returns the [Applet] of the given [type], or throws an
 * [IllegalStateException].
 */
fun Applets.require(type: KClass<*>): Applet {
  // Subclasses of the type also match. When several applets match, the earliest one in the list
  // wins.
  return applets.filterIsInstance(type.java).firstOrNull() as? Applet
      ?: error("Unknown applet type $type")
}
