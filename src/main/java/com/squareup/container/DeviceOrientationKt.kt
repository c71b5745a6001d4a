/*
 * Orientation helpers on DeviceScreenSizeInfo: choose a screen's orientation by device form, then
 * lock or unlock the activity's requested orientation. Android O devices flagged with a bad aspect
 * ratio stay UNLOCKED, and a lock already held in the same landscape or portrait family is not
 * reapplied.
 */
package com.squareup.container

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
import androidx.appcompat.app.AppCompatActivity
import com.squareup.util.Activities
import com.squareup.util.DeviceScreenSizeInfo
import shadow.com.squareup.workflow.Orientation
import shadow.com.squareup.workflow.Orientation.LANDSCAPE
import shadow.com.squareup.workflow.Orientation.SENSOR_LANDSCAPE
import shadow.com.squareup.workflow.Orientation.UNLOCKED
import shadow.timber.log.Timber

fun DeviceScreenSizeInfo.requestOrientation(
  orientation: Orientation,
  activity: AppCompatActivity
) {
  // The Boolean from requestLock is dropped here.
  when (orientation) {
    UNLOCKED -> requestUnlockOrientation(activity)
    else -> requestLock(activity, orientation)
  }
}

fun DeviceScreenSizeInfo.requestUnlockOrientation(activity: Activity?) {
  // Such devices are left at their current requested orientation.
  if (isAndroidOWithBadAspectRatio) {
    return
  }

  activity?.let {
    Timber.d("unlock")
    it.requestedOrientation = UNLOCKED.androidOrientation
  }
}

fun DeviceScreenSizeInfo.getOrientation(locker: LocksOrientation?): Orientation {
  // Branch order matters: a null locker, then the aspect-ratio flag, win over the phone and tablet
  // choices.
  return when {
    locker == null -> UNLOCKED
    isAndroidOWithBadAspectRatio -> UNLOCKED
    isPhone -> locker.orientationForPhone
    isTablet -> locker.orientationForTablet
    else -> {
      // check(false) always throws IllegalStateException, so the UNLOCKED below is never returned.
      check(false) { "Device is somehow neither a phone nor a tablet." }
      UNLOCKED
    }
  }
}

fun DeviceScreenSizeInfo.requestLock(
  activity: AppCompatActivity,
  orientation: Orientation
): Boolean {
  when (orientation) {
    UNLOCKED -> run {
      Timber.d("already unlocked")
      return false
    }
    else -> run {
      val isLandscape = when (orientation) {
        LANDSCAPE, SENSOR_LANDSCAPE -> true
        else -> false
      }

      // E.g. requested SENSOR_LANDSCAPE with orientation LANDSCAPE returns false untouched; values
      // outside both families, such as unspecified, fall through to the lock.
      when (activity.requestedOrientation) {
        SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_SENSOR_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
          if (isLandscape) {
            Timber.d("already %s: landscape(%s)", orientation, activity.requestedOrientation)
            return false
          }
        }
        SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_SENSOR_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
          if (!isLandscape) {
            Timber.d("already %s: portrait(%s)", orientation, activity.requestedOrientation)
            return false
          }
        }
      }

      Timber.d("lock: %s", orientation)
      activity.requestedOrientation = orientation.androidOrientation
      // True only when the activity is running and the screen still shows the opposite orientation
      // to the new lock; the local isLandscape shadows the receiver's, hence this.isLandscape().
      return if (Activities.isRunning(activity)) {
        if (isLandscape) isPortrait() else this.isLandscape()
      } else false
    }
  }
}
