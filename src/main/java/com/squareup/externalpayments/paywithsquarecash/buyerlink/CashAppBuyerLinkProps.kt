/*
 * Parcelable input for the buyer link flow, carrying the tender amount due.
 */
package com.squareup.externalpayments.paywithsquarecash.buyerlink

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CashAppBuyerLinkProps(val tenderAmountDue: Money) : Parcelable
