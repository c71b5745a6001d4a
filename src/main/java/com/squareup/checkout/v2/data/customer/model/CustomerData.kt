/*
 * Parcelable sealed customer state: either a customer with a name and contact token, or the
 * NoCustomer singleton.
 */
package com.squareup.checkout.v2.data.customer.model

import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

sealed class CustomerData : Parcelable {
  @Parcelize
  data class Customer(val name: String, val contactToken: String) : CustomerData()

  @Parcelize
  object NoCustomer : CustomerData()
}
