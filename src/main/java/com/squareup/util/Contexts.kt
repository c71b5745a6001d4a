/*
 * Extension helpers on Context: starting a foreground service for a class, finding the hosting
 * Activity by unwrapping ContextWrappers, reaching the window manager, display and configuration,
 * and changing uiMode or locale. The uiMode setter mutates this context's resources in place,
 * while withLocale returns a new context.
 */
@file:JvmName("Contexts")

package com.squareup.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.view.Display
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Calls [Context.startForegroundService] with an explicit [Intent] corresponding to [T].
 */
inline fun <reified T> Context.startForegroundService() {
  startForegroundService(T::class.java)
}

@PublishedApi
internal fun Context.startForegroundService(cls: Class<*>) {
  ContextCompat.startForegroundService(this, Intent(this, cls))
}

val Context.activityOrNull: Activity?
  get() {
    var context = this

    // Ends at an Application, since unwrapping further cannot reach an Activity; any context that
    // is not a ContextWrapper also ends the walk with null.
    while (context !is Application) {
      if (context is Activity) {
        return context
      }

      if (context !is ContextWrapper) {
        return null
      }

      context = context.baseContext
      if (context === this) {
        // Unwrapping led back to the starting context.
        return null
      }
    }
    return null
  }

val Context.windowManager: WindowManager
  get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

val Context.display: Display
  get() = windowManager.defaultDisplay

val Context.configuration: Configuration
  get() = resources.configuration

/**
 * ```
 * androidContext.uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
 * ```
 */
var Context.uiMode: Int
  get() = configuration.uiMode
  set(newUiMode) {
    val config = configuration
    config.uiMode = newUiMode
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, null)
  }

/**
 * Returns a context whose configuration is this context's [resources][Context.getResources]
 * configuration with [locale] applied.
 */
fun Context.withLocale(locale: Locale): Context {
  val rawConfig = resources.configuration

  // Copies the configuration so that setLocale does not alter the one held by this context's
  // resources.
  val localeConfig = Configuration(rawConfig).also {
    it.setLocale(locale)
  }

  return createConfigurationContext(localeConfig)
}
