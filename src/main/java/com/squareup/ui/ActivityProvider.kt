/*
 * Gives callers access to an Android Activity through one read-only property.
 */
package com.squareup.ui

import android.app.Activity

interface ActivityProvider {
  val activity: Activity
}
