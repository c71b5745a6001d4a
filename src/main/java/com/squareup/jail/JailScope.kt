/*
 * Declares a parcelable top-level scope in the main activity, which its CREATOR can restore.
 */
package com.squareup.jail

import android.os.Parcel
import android.os.Parcelable
import com.squareup.container.ContainerTreeKey
import com.squareup.ui.main.InMainActivityScope

/**
 * Top level scope for the jail.
 */
open class JailScope : InMainActivityScope() {

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<JailScope> = object : ContainerTreeKey.PathCreator<JailScope>() {
      override fun newArray(size: Int): Array<JailScope?> = arrayOfNulls(size)
      // Reads nothing from the parcel, since the class has no fields.
      override fun doCreateFromParcel(source: Parcel): JailScope = JailScope()
    }
  }
}
