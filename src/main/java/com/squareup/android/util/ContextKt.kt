/*
 * Context extension properties that read device identifiers and the current locale, compiled into
 * a Java class named ContextKt.
 */
@file:JvmName("ContextKt")

package com.squareup.android.util

import android.Manifest.permission.READ_PHONE_STATE
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED

import java.util.Locale

val Context.androidId: String?
  get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

val Context.androidSerial: String?
  @SuppressLint("HardwareIds")
  get() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // getSerial is called only when READ_PHONE_STATE is granted and either the device is below Q
      // or the app targets below Q; otherwise the fixed placeholder is returned. Below O, the
      // deprecated static field is read directly.
      if (PermissionChecker.checkSelfPermission(this, READ_PHONE_STATE)
        == PERMISSION_GRANTED && (
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
          applicationInfo.targetSdkVersion < Build.VERSION_CODES.Q
        )
      ) {
        Build.getSerial()
      } else {
        "NO-PHONE-ACCESS"
      }
    } else {
      @Suppress("DEPRECATION")
      Build.SERIAL
    }

val Context.locale: Locale
  get() = resources.configuration.locale
