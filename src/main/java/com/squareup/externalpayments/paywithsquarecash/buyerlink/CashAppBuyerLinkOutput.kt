/*
 * Sealed result of the Cash App buyer link flow: either the buyer cancelled, or linking succeeded
 * with the granted buyer permission.
 */
package com.squareup.externalpayments.paywithsquarecash.buyerlink

import com.squareup.protos.clientnotifier.service.CashAppBuyerPermission

/**
 * Cash App buyer link output:
 * [BuyerLinkSuccess]
 * [BuyerLinkCancelled]
 */
sealed class CashAppBuyerLinkOutput {
    object BuyerLinkCancelled : CashAppBuyerLinkOutput()
    data class BuyerLinkSuccess(val buyerPermission: CashAppBuyerPermission) : CashAppBuyerLinkOutput()
}
