/*
 * Reports lock task mode through ActivityManager, and the SDK check runs first, so on devices
 * below API 21 the property is never read and the result is false.
 */
@file:JvmName("TaskLock")

package com.squareup.util

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.os.Build

/** Whether the device is in task lock mode. */
@TargetApi(21)
public fun Context.isInTaskLockMode(): Boolean {
  val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  return Build.VERSION.SDK_INT >= 21 && (manager.isInLockTaskMode)
}
