package com.squareup.applet

/**
 * The available [Applet]s.
 */
interface Applets {
  /**
   * The order matters, because require returns the first applet that matches.
   */
  val applets: List<Applet>
}
