/*
 * Declares two Retrofit POST endpoints, one that gets a client bill cart for an order and one that
 * creates an order from a client bill cart. Each returns a wrapper that counts a response as
 * successful only when its proto carries no errors.
 */
package com.squareup.common.billcartorderconverter

import com.squareup.protos.connect.v2.resources.Error
import com.squareup.protos.transactionsfe.CreateOrderFromClientBillCartRequest
import com.squareup.protos.transactionsfe.CreateOrderFromClientBillCartResponse
import com.squareup.protos.transactionsfe.GetClientBillCartRequest
import com.squareup.protos.transactionsfe.GetClientBillCartResponse
import com.squareup.server.StandardResponse
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.POST

interface BillCartOrderConverterService {
  @POST("/1.0/ct/get-client-bill-cart")
  fun getBillCartFromOrder(
    @Body request: GetClientBillCartRequest
  ): CartOrderConverterServiceResponse<GetClientBillCartResponse>

  @POST("/1.0/ct/create-order-from-client-bill-cart")
  fun createOrderFromBillCart(
    @Body request: CreateOrderFromClientBillCartRequest
  ): CartOrderConverterServiceResponse<CreateOrderFromClientBillCartResponse>

  class CartOrderConverterServiceResponse<T : Any>(
    factory: StandardResponse.Factory<T>
  ) : StandardResponse<T>(factory) {
    // A response whose errors field is null counts as success, because errors() maps null to an
    // empty list.
    override fun isSuccessful(response: T): Boolean {
      return errors(response).isEmpty()
    }

    companion object {
      /**
       * Only the two response types of this service are recognized; passing any other object
       * throws NotImplementedError instead of returning an empty list.
       */
      fun errors(responseProto: Any): List<Error> {
        return when (responseProto) {
          is CreateOrderFromClientBillCartResponse -> responseProto.errors ?: emptyList()
          is GetClientBillCartResponse -> responseProto.errors ?: emptyList()
          else -> throw NotImplementedError("Unknown responseProto type: $responseProto")
        }
      }
    }
  }
}
