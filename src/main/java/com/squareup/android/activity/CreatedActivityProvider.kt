/*
 * Holds the last activity passed to onCreate and returns it after the main-thread enforcer's
 * confine check; reading it while none is held throws IllegalArgumentException.
 */
package com.squareup.android.activity

import android.app.Activity

import com.squareup.thread.enforcer.ThreadEnforcer
import com.squareup.ui.ActivityDelegate
import com.squareup.ui.ActivityProvider

class CreatedActivityProvider(
  private val mainThreadEnforcer: ThreadEnforcer
) : ActivityDelegate, ActivityProvider {
  private var createdActivity: Activity? = null

  override val activity: Activity
    get() {
      mainThreadEnforcer.confine()
      return requireNotNull(createdActivity) {
        "Unexpected retrieval of activity while no activity created"
      }
    }

  override fun onCreate(activity: Activity) {
    createdActivity = activity
  }

  override fun onDestroy(activity: Activity) {
    // Ignoring other activities keeps a newer activity held when an older one is destroyed after
    // it.
    if (createdActivity == activity) {
      createdActivity = null
    }
  }
}
