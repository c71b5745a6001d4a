/*
 * Converts an Android Location into a LocationInfo after sanitizeByTruncating, narrowing both
 * coordinates from Double to Float.
 */
@file:JvmName("LocationInfoKt")

package com.squareup.cdp.internal.json.context

import android.location.Location
import com.squareup.cdp.internal.sanitizeByTruncating

internal fun Location.toLocationInfo(): LocationInfo =
    sanitizeByTruncating().let {
        LocationInfo(it.latitude.toFloat(), it.longitude.toFloat())
    }
