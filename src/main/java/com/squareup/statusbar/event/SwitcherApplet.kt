/*
 * Carries an applet's title and screen extra through a Parcel. writeToParcel writes title and then
 * intentScreenExtra, and CREATOR reads them back in that same order, rejecting empty values.
 */
package com.squareup.statusbar.event

import android.os.Parcel
import android.os.Parcelable

abstract class SwitcherApplet(
  /** Applet title text. */
  val title: String,
  val intentScreenExtra: String
) : Parcelable {

  /**
   * The parcel is nullable here, and a null parcel writes nothing.
   */
  override fun writeToParcel(dest: Parcel?, flags: Int) {
    dest?.writeString(title)
    dest?.writeString(intentScreenExtra)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    const val TITLE_KEY = "TITLE"

    const val INTENT_SCREEN_EXTRA_KEY = "INTENT_SCREEN_EXTRA"

    @JvmField
    val CREATOR: Parcelable.Creator<SwitcherApplet> = object : Parcelable.Creator<SwitcherApplet> {
      override fun createFromParcel(parcel: Parcel): SwitcherApplet {
        val title = parcel.readString()!!
        val intentScreenExtra = parcel.readString()!!
        // The restored value is an anonymous subclass, so the concrete subclass that was written
        // is not rebuilt. error throws IllegalStateException if either string is empty; a null
        // string already fails at the !! above.
        return object : SwitcherApplet(title, intentScreenExtra) {}.apply {
          if (this.title.isEmpty()) {
            error("$TITLE_KEY should not be empty.")
          }
          if (this.intentScreenExtra.isEmpty()) {
            error("$INTENT_SCREEN_EXTRA_KEY should not be empty.")
          }
        }
      }

      override fun newArray(size: Int): Array<SwitcherApplet?> {
        return arrayOfNulls(size)
      }
    }
  }
}
