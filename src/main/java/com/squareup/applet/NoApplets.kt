/*
 * Supplies an empty applet list, so type lookups always fail.
 */
package com.squareup.applet

import javax.inject.Inject

class NoApplets @Inject constructor() : Applets {
  override val applets: List<Applet> = emptyList()
}
