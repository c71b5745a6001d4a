package com.squareup.account

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A type to hold secret strings, like auth tokens,
 * to make sure they aren't ever accidentally printed or in logs or exception
 * messages.
 */
class SecretString(
  val secretValue: String
) : Parcelable {

  /**
   * Only an empty value prints as itself; any other value prints the fixed placeholder.
   */
  override fun toString(): String = when {
    secretValue.isEmpty() -> ""
    else -> "<secret string>"
  }

  override fun equals(other: Any?): Boolean {
    return when {
      other === this -> true
      other is SecretString -> secretValue == other.secretValue
      else -> false
    }
  }

  override fun hashCode() = secretValue.hashCode()

  override fun describeContents() = 0

  /**
   * Nothing is written, so the secret never goes into a parcel.
   */
  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) = Unit

  companion object {

    val EMPTY = "".toSecretString()

    @JvmField val CREATOR: Parcelable.Creator<SecretString> =
      object : Parcelable.Creator<SecretString> {
        // Every unparcelled instance is EMPTY; the original value is lost.
        override fun createFromParcel(parcel: Parcel): SecretString {
          return EMPTY
        }

        override fun newArray(size: Int): Array<SecretString?> {
          return kotlin.arrayOfNulls(size)
        }
      }
  }
}
