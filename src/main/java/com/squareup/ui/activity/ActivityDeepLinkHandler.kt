/*
 * Accepts external deep links whose host is "activity" and whose path is null, empty or "/",
 * routes them to the activity applet, and reports every other link as unrecognized.
 */
package com.squareup.ui.activity

import android.net.Uri
import com.squareup.deeplinks.DeepLinkHandler
import com.squareup.deeplinks.DeepLinkResult
import com.squareup.deeplinks.DeepLinkStatus
import javax.inject.Inject

/**
 * Handles any external deep link destined for the activity applet.
 */
class ActivityDeepLinkHandler @Inject constructor(
  private val activityApplet: ActivityApplet
) : DeepLinkHandler {
  companion object {
    private const val ACTIVITY = "activity"
  }

  override fun handleExternal(uri: Uri): DeepLinkResult {

    val path = uri.getPath()

    // A URI with host activity and path "/sales" fails the path test and is unrecognized.
    return if (ACTIVITY == uri.getHost() && (path == null || path.isEmpty() || path == "/")) {
      DeepLinkResult(activityApplet)
    } else {
      DeepLinkResult(DeepLinkStatus.UNRECOGNIZED)
    }
  }
}
