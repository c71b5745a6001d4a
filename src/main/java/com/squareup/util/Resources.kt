/*
 * Returns a resource's name for an ID, or null when the lookup throws NotFoundException.
 */
package com.squareup.util

import android.content.res.Resources
import androidx.annotation.AnyRes

public fun Resources.getResourceNameOrNull(@AnyRes resId: Int): String? {
  return try {
    getResourceName(resId)
  } catch (e: Resources.NotFoundException) {
    null
  }
}
