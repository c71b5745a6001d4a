/*
 * Builds a DeviceScreenSizeInfo from this context's boolean resources plus two computed checks.
 * The first checks whether the screen is wider than 4:3 in either orientation. The second checks
 * whether the device runs API 26 with an extreme height-to-width ratio.
 */
@file:JvmName("DeviceScreenSizeInfoKt")

package com.squareup.util

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import com.squareup.sdk.reader.api.R

private const val TOO_TALL = 1.86f
private const val TOO_WIDE = 0.53763443f

val Context.deviceScreenSizeInfo: DeviceScreenSizeInfo
  get() {
    return resources.run {
      DeviceScreenSizeInfo(
        isPortrait = getBoolean(R.bool.sq_is_portrait),
        isTablet = getBoolean(R.bool.sq_is_tablet),
        isLargeTablet = getBoolean(R.bool.sq_is_large_tablet),
        isExtraLargeTablet = getBoolean(R.bool.sq_is_extra_large_tablet),
        isWidescreen = isWidescreen(getScreenDimens(this@deviceScreenSizeInfo)),
        isAndroidOWithBadAspectRatio = isAndroidOWithBadAspectRatio(Build.VERSION.SDK_INT, displayMetrics)
      )
    }
  }

fun isWidescreen(screenDimens: Point): Boolean {
  // Cross-multiplies to avoid division: 1920x1080 gives 5760 > 4320, so it is widescreen; 1024x768
  // gives 3072 = 3072 and 2304 < 4096, so it is not.
  return 3 * screenDimens.x > 4 * screenDimens.y || // Wide layout (default rotation: landscape)
    3 * screenDimens.y > 4 * screenDimens.x // Wide layout (default rotation: portrait)
}

fun isAndroidOWithBadAspectRatio(
  sdkInt: Int,
  displayMetrics: DisplayMetrics
): Boolean {
  if (sdkInt != 26) {
    return false
  }

  val heightPixels = displayMetrics.heightPixels
  val widthPixels = displayMetrics.widthPixels

  // For example, 2160x1080 gives 2.0, which is at or above TOO_TALL.
  val aspectRatio = heightPixels.toFloat() / widthPixels
  return aspectRatio >= TOO_TALL || aspectRatio <= TOO_WIDE
}
