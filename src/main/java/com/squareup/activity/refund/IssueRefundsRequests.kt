/*
 * Builds the server requests for a refund flow: a plain refund, an exchange that carries the
 * exchange cart, and an inventory restock batch for returned items. The two refund builders share
 * the tender-based refund list from createRefundsFromTenderDetails and use the same client token
 * as the request UUID. They differ only in where the return cart details come from. The restock
 * builder needs the refund bill token, so it can only be built once that token is known.
 */
package com.squareup.activity.refund

import com.squareup.payment.Order
import com.squareup.protos.client.BatchAdjustVariationInventoryRequest
import com.squareup.protos.client.CreatorDetails
import com.squareup.protos.client.InventoryAdjustment
import com.squareup.protos.client.InventoryAdjustmentReason
import com.squareup.protos.client.bills.CardData
import com.squareup.protos.client.bills.IssueRefundsRequest
import com.squareup.protos.client.bills.ReturnCartDetails
import shadow.com.squareup.Card
import java.util.UUID

class IssueRefundsRequests {

  companion object {

    @JvmStatic
    fun createIssueRefundRequest(
      userToken: String,
      creatorDetails: CreatorDetails?,
      refundData: RefundData,
      cardDataFactory: CardDataFactory
    ): IssueRefundsRequest {
      val requests = createRefundsFromTenderDetails(refundData, cardDataFactory)
      val returnCartDetails = createReturnCartDetailsOrNull(refundData)

      return IssueRefundsRequest.Builder()
          .unit_token(userToken)
          .creator_details(creatorDetails)
          .request_uuid(refundData.clientToken)
          .refund_request(requests)
          .return_cart_details(returnCartDetails)
          .build()
    }

    @JvmStatic
    fun createExchangeRequest(
      userToken: String,
      creatorDetails: CreatorDetails?,
      refundData: RefundData,
      order: Order,
      cardDataFactory: CardDataFactory
    ): IssueRefundsRequest {
      val requests = createRefundsFromTenderDetails(refundData, cardDataFactory)
      // Unlike the plain refund, the exchange always sends return cart details, built from the
      // order's exchange cart.
      val returnCartDetails: ReturnCartDetails? = ReturnCartDetails.Builder()
          .cart(order.cartProtoForExchange)
          .build()

      return IssueRefundsRequest.Builder()
          .unit_token(userToken)
          .creator_details(creatorDetails)
          .request_uuid(refundData.clientToken)
          .refund_request(requests)
          .return_cart_details(returnCartDetails)
          .build()
    }

    @JvmStatic
    fun createRestockRequest(
      userToken: String,
      refundBillToken: String,
      refundData: RefundData
    ): BatchAdjustVariationInventoryRequest {
      // This is a double lookup: restockIndices index into selectedIndices, which index into
      // itemizationDetails. For example, restockIndices [1] with selectedIndices [0, 3] picks
      // itemizationDetails[3], and any index out of range throws.
      val restockedItemizations = refundData.restockIndices
          .map { refundData.itemizationDetails[refundData.selectedIndices[it]] }

      // Itemizations without a catalog token are dropped and never restocked. Each remaining token
      // maps to its list of quantities.
      val refundedItemizationsByCatalogToken = restockedItemizations
          .groupBy { it.merchantCatalogToken }
          .filterKeys { it != null }
          .mapValues { it.value.map { it.quantity } }

      val adjustments = refundedItemizationsByCatalogToken.map { (catalogToken, quantities) ->
        val quantity = quantities.reduce { acc, qty -> acc.add(qty) }
        InventoryAdjustment.Builder()
            .unit_token(userToken)
            .variation_token(catalogToken)
            .adjust_quantity_decimal(quantity.toPlainString())
            .reason(InventoryAdjustmentReason.RETURNED)
            .refund_bill_server_token(refundBillToken)
            .catalog_version(refundData.catalogVersion)
            .build()
      }

      return BatchAdjustVariationInventoryRequest.Builder()
          .idempotency_token(UUID.randomUUID().toString())
          .adjustments(adjustments)
          .build()
    }
  }

  /** Creates a [CardData] for a [Card].  */
  interface CardDataFactory {
    fun getCardData(card: Card): CardData
  }
}
