package com.squareup.tenderpayment

import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlinx.android.parcel.Parcelize

/**
 * Contains data for a reader toast message.
 */
@Parcelize data class ReaderToastData(@JvmField val type: ToastDataType) : Parcelable
