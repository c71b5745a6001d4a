/*
 * Parcelable contract for text that is produced from a Context when evaluated.
 */
package com.squareup.ui.resources

import android.content.Context
import android.os.Parcelable

interface TextModel<out T : CharSequence> : Parcelable {
  fun evaluate(context: Context): T

  companion object {
    val empty = FixedText("")
  }
}
