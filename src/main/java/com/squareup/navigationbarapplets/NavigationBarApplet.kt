/*
 * Describes one entry as an applet, a drawable resource icon and a text name.
 */
package com.squareup.navigationbarapplets

import androidx.annotation.DrawableRes
import com.squareup.applet.Applet
import com.squareup.ui.resources.TextModel

interface NavigationBarApplet {
  val applet: Applet
  @get:DrawableRes val icon: Int
  val name: TextModel<String>
}
