/*
 * Play Store launcher that reports the store as not installed and never launches it. Its activity
 * lifecycle callbacks do nothing.
 */
package com.squareup.intents

import android.app.Activity
import javax.inject.Inject

internal class NoPlayStoreLauncher @Inject constructor() : PlayStoreLauncher {

  override fun launchPlayStore(): Boolean = false
  override fun isPlayStoreInstalled(): Boolean = false

  override fun onCreate(activity: Activity) {}
  override fun onDestroy(activity: Activity) {}
}
