/*
 * Models tax as either one total Money amount or the NoTaxes object, both Parcelable.
 */
package com.squareup.checkout.v2.data.cart.model

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

sealed class TaxesApplied : Parcelable {

  @Parcelize
  data class TotalTax(
    val amount: Money
  ) : TaxesApplied()

  @Parcelize
  object NoTaxes : TaxesApplied()
}
