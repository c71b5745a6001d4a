package com.squareup.navigationbarapplets

/**
 * Interface that encapsulates categories of [NavigationBarApplet]s.
 */
interface NavigationBarApplets {
  val favoriteApplets: List<NavigationBarApplet>
  val otherApplets: List<NavigationBarApplet>
  /**
   * A single applet, exposed separately from the two lists above.
   */
  val moreApplet: NavigationBarApplet
}
