/*
 * Declares the Connect v2 terminal endpoints as Retrofit calls that send protobuf request messages
 * and ask for JSON replies. They cover acknowledging the action and checkout streams, creating,
 * reading and cancelling checkouts, and cancelling refunds. Endpoints that act on one checkout or
 * refund take its id as a path segment. Each call returns a TerminalServiceResponse, whose success
 * test looks only at the errors list carried in the decoded reply message.
 */
package com.squareup.server.terminal

import com.squareup.protos.connect.v2.AckNextRequest
import com.squareup.protos.connect.v2.AckNextResponse
import com.squareup.protos.connect.v2.AckNextTerminalCheckoutRequest
import com.squareup.protos.connect.v2.AckNextTerminalCheckoutResponse
import com.squareup.protos.connect.v2.CancelTerminalCheckoutRequest
import com.squareup.protos.connect.v2.CancelTerminalCheckoutResponse
import com.squareup.protos.connect.v2.CancelTerminalRefundRequest
import com.squareup.protos.connect.v2.CancelTerminalRefundResponse
import com.squareup.protos.connect.v2.CreateTerminalCheckoutRequest
import com.squareup.protos.connect.v2.CreateTerminalCheckoutResponse
import com.squareup.protos.connect.v2.GetTerminalCheckoutResponse
import com.squareup.protos.connect.v2.resources.Error
import com.squareup.server.StandardResponse
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.GET
import shadow.retrofit2.http.Headers
import shadow.retrofit2.http.POST
import shadow.retrofit2.http.Path

/**
 * Every method declares an Accept header for JSON. getCheckout is the only GET and the only call
 * that sends no body.
 */
interface TerminalService {
  /** Server-side-acknowledges the action stream.  */
  @Headers("Accept: application/json; charset=utf-8")
  @POST("/v2/terminals/ack")
  fun ackNext(@Body request: AckNextRequest): TerminalServiceResponse<AckNextResponse>

  /** Server-side-acknowledges the checkout stream.  */
  @Headers("Accept: application/json; charset=utf-8")
  @POST("/v2/terminals/checkouts/ack")
  fun ackNextCheckout(
    @Body request: AckNextTerminalCheckoutRequest
  ): TerminalServiceResponse<AckNextTerminalCheckoutResponse>

  /** Requests that a [TerminalCheckout] be canceled.  */
  @Headers("Accept: application/json; charset=utf-8")
  @POST("/v2/terminals/checkouts/{checkout_id}/cancel")
  fun cancelCheckout(
    @Path("checkout_id") checkoutId: String,
    @Body request: CancelTerminalCheckoutRequest
  ): TerminalServiceResponse<CancelTerminalCheckoutResponse>

  /** Requests that a [TerminalRefund] be canceled.  */
  @Headers("Accept: application/json; charset=utf-8")
  @POST("/v2/terminals/refunds/{refund_id}/cancel")
  fun cancelRefund(
    @Path("refund_id") refundId: String,
    @Body request: CancelTerminalRefundRequest
  ): TerminalServiceResponse<CancelTerminalRefundResponse>

  /** Creates a [TerminalCheckout].  */
  @Headers("Accept: application/json; charset=utf-8")
  @POST("/v2/terminals/checkouts")
  fun createCheckout(
    @Body request: CreateTerminalCheckoutRequest
  ): TerminalServiceResponse<CreateTerminalCheckoutResponse>

  /** Gets the current state of a [TerminalCheckout].  */
  @GET("/v2/terminals/checkouts/{checkout_id}")
  @Headers("Accept: application/json; charset=utf-8")
  fun getCheckout(
    @Path("checkout_id") checkoutId: String
  ): TerminalServiceResponse<GetTerminalCheckoutResponse>

  /**
   * Response wrapper that Retrofit calls return. It adds only the success rule and otherwise
   * defers to StandardResponse, which is built from the Factory passed in.
   */
  class TerminalServiceResponse<T : Any> : StandardResponse<T> {
    constructor(factory: StandardResponse.Factory<T>) : super(factory)

    // A reply counts as successful exactly when errors() finds no entries, so a reply whose errors
    // field is null also succeeds. A reply type not listed in errors() throws instead of returning
    // false.
    override fun isSuccessful(response: T): Boolean {
      return errors(response).isEmpty()
    }

    companion object {
      /**
       * Extracts the Connect error list from any of the six reply types this service declares,
       * mapping a null field to an empty list. For example, an AckNextResponse carrying two errors
       * yields both, and one carrying none yields an empty list.
       */
      fun errors(responseProto: Any): List<Error> {
        // These branches must stay in step with the interface. An endpoint whose reply type is
        // missing here makes isSuccessful throw NotImplementedError.
        return when (responseProto) {
          is AckNextResponse -> responseProto.errors ?: emptyList()
          is AckNextTerminalCheckoutResponse -> responseProto.errors ?: emptyList()
          is GetTerminalCheckoutResponse -> responseProto.errors ?: emptyList()
          is CreateTerminalCheckoutResponse -> responseProto.errors ?: emptyList()
          is CancelTerminalCheckoutResponse -> responseProto.errors ?: emptyList()
          is CancelTerminalRefundResponse -> responseProto.errors ?: emptyList()
          else -> throw NotImplementedError("Unknown Connect V2 responseProto type: $responseProto")
        }
      }
    }
  }
}
