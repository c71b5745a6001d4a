/*
 * Defines the events that drive eGift card activation, all Parcelable so each can become bytes and
 * back. toByteString makes bytes through the snapshot helper, and fromByteString rebuilds an event
 * by unmarshalling them into a Parcel and reading one Parcelable from its start.
 */
package com.squareup.egiftcard.activation

import android.os.Parcel
import android.os.Parcelable
import com.squareup.container.toSnapshot
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize
import shadow.com.squareup.workflow.Snapshot
import shadow.okio.ByteString

sealed class ActivateEGiftCardEvent : Parcelable {

  fun toByteString(): ByteString {
    return toSnapshot().bytes()
  }

  companion object {
    @JvmStatic
    fun fromByteString(bytes: ByteString): ActivateEGiftCardEvent {
      val parcel = Parcel.obtain()
      val byteArray = bytes.toByteArray()
      parcel.unmarshall(byteArray, 0, byteArray.size)
      // unmarshall leaves the read position at the end of the data, so it is rewound before
      // reading.
      parcel.setDataPosition(0)
      // A null result throws here, and the cast below throws if the bytes hold a Parcelable that
      // is not one of these events.
      val event = parcel.readParcelable<Parcelable>(Snapshot::class.java.classLoader)!!
      parcel.recycle()
      return event as ActivateEGiftCardEvent
    }
  }

  @Parcelize
  data class InitEvent(val eGiftCardConfig: EGiftCardConfig) : ActivateEGiftCardEvent()

  // ------------------------------------------------ //
  // ---------------- Navigation Events ------------- //
  // ------------------------------------------------ //
  @Parcelize
  object BackPressed : ActivateEGiftCardEvent()

  // ------------------------------------------------ //
  // ----------------- Action Events ---------------- //
  // ------------------------------------------------ //
  @Parcelize
  object ExitEntireFlow : ActivateEGiftCardEvent()

  @Parcelize
  data class DesignSelected(val designId: String) : ActivateEGiftCardEvent()

  @Parcelize
  data class AmountSelected(val amount: Money) : ActivateEGiftCardEvent()

  @Parcelize
  object CustomAmount : ActivateEGiftCardEvent()

  /**
   * autoClose travels with the email.
   */
  @Parcelize
  data class EmailSelected(val email: String, val autoClose: Boolean) : ActivateEGiftCardEvent()
}
