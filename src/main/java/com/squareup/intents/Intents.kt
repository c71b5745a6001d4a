/*
 * Helpers that build and check Android intents. They open settings pages with a fallback, check
 * whether any activity can handle an intent, and create Play Store, app-details and foreground
 * broadcast intents and filters. The settings fallback and the link check both rely on the
 * availability check.
 */
@file:JvmName("Intents")

package com.squareup.intents

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_RECEIVER_FOREGROUND
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.squareup.util.TaskLock

fun Context.showLocationSettings() {
  showSettingsPage(this, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
}

fun Context.showDateAndTimeSettings() {
  showSettingsPage(this, Settings.ACTION_DATE_SETTINGS)
}

fun Context.isIntentAvailable(intent: Intent): Boolean {
  return intent.isIntentAvailable(packageManager)
}

fun Context.hasLinkableAppToUri(uri: Uri?): Boolean =
    isIntentAvailable(Intent(Intent.ACTION_VIEW, uri))

/**
 * Only activities matching the default category are queried. A single match counts only if that
 * activity is exported, while two or more matches count as available without that check.
 */
fun Intent.isIntentAvailable(packageManager: PackageManager) =
  packageManager
      .queryIntentActivities(this, PackageManager.MATCH_DEFAULT_ONLY)
      .run { if (size == 1) this[0].activityInfo.exported else isNotEmpty() }

fun Context.getGooglePlayIntent(): Intent {
  val packageName = applicationInfo.packageName
  return getGooglePlayIntent(packageName)
}

fun getGooglePlayIntent(packageName: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

/**
 * An empty package string is treated like a null one, so the component's package is used instead.
 * The result is null when neither is set.
 */
fun getPackageName(intent: Intent): String? =
    intent.`package`?.ifEmpty { null } ?: intent.component?.packageName

fun Context.getAppSettingsIntent() = Intent(
    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)
).addFlags(FLAG_ACTIVITY_NEW_TASK)

fun createFilter(vararg actions: String): IntentFilter? =
    IntentFilter().apply {
      actions.forEach { addAction(it) }
    }

fun createForegroundIntent(action: String): Intent {
  return Intent(action).addFlags(FLAG_RECEIVER_FOREGROUND)
}

/**
 * Opens the given [action] settings page, or the general settings page if that is not
 * available.
 */
private fun showSettingsPage(
  context: Context,
  action: String
) {
  var intent = Intent(action)
  // If nothing resolves the requested action, the general settings page is opened instead, so
  // startActivity is not handed an intent that no activity can handle.
  if (!context.isIntentAvailable(intent)) {
    intent = Intent(Settings.ACTION_SETTINGS)
  }

  // The clear-when-task-reset flag is added only when the device is not in task lock mode.
  if (!TaskLock.isInTaskLockMode(context)) {
    intent.addFlags(FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
  }

  context.startActivity(intent)
}
