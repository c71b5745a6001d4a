/*
 * An action bar helper for builds without an applet drawer: it reports no drawer button and gives
 * activation screens a plain title.
 */
package com.squareup.applet

import com.squareup.marin.widgets.MarinActionBar
import javax.inject.Inject

/** [ActionBarNavigationHelper] without a drawer button. */
class NoAppletsDrawerActionBarNavigationHelper @Inject constructor() : ActionBarNavigationHelper {
  override val hasDrawerButton: Boolean = false
  override fun makeActionBarForAppletActivationScreen(
    actionBar: MarinActionBar,
    name: String,
    applet: Applet
  ) {
    // Rebuilds the existing config with only the title changed. The applet argument is ignored.
    actionBar.config = actionBar.config.buildUpon()
        .setTitleNoUpButton(name)
        .build()
  }
}
