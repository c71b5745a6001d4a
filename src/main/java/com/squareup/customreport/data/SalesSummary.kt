package com.squareup.customreport.data

import android.os.Parcelable
import com.squareup.protos.common.Money
import kotlinx.android.parcel.Parcelize

/**
 * Representation of the sales summary data on a given sales report.
 */
@Parcelize
data class SalesSummary(
    val grossSales: Money?,
    val itemGrossSales: Money?,
    val serviceCharges: Money?,

    /** Count of sales; must not be negative */
    val salesCount: Long,

    val averageSale: Money?,

    val netSales: Money?,
    val refunds: Money?,
    val discounts: Money?,

    val tax: Money?,
    val tips: Money?,
    val giftCardSales: Money?,
    val cashRounding: Money?,
    val credit: Money?,

    val total: Money?
) : Parcelable {
    init {
        // A negative count fails construction with IllegalArgumentException.
        require(salesCount >= 0)
    }

    /**
     * Breakdown shows only when service charges are present and positive; a null or zero charge
     * hides it.
     */
    val displayGrossSalesBreakdown: Boolean
        get() = serviceCharges != null && serviceCharges.amount > 0
}
