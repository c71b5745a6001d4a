/*
 * Declares the Retrofit endpoints for reading and changing a merchant's sync data: pay links, DTC
 * and soc settings, merchant status and item sync. Retrofit builds the implementation and turns
 * each annotation into a request on the relative path, with bodies and query parameters taken from
 * the arguments. Most calls return an AcceptedResponse wrapper. deletePayLink and
 * syncItemWithWeebly instead return a Single of a raw Response<Void>, because they carry no
 * response body.
 */
package com.squareup.onlinestore.api.squaresync

import com.squareup.server.AcceptedResponse

import io.reactivex.Single

import shadow.retrofit2.Response
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.GET
import shadow.retrofit2.http.HTTP
import shadow.retrofit2.http.Headers
import shadow.retrofit2.http.POST
import shadow.retrofit2.http.PUT
import shadow.retrofit2.http.Path
import shadow.retrofit2.http.Query

/**
 * This is used to get data from the square sync service for weebly.
 */
interface WeeblySquareSyncService {

  /**
   * Fetches one page of pay links. linkType is sent as the filter[type] query parameter, and page
   * together with per_page selects the slice.
   */
  @GET("/app/square-sync/api/sq-dashboard/pay-links")
  fun getPayLinks(
    @Query("square_merchant_id") merchantId: String,
    @Query("page") page: Int,
    @Query("per_page") perPage: Int,
    @Query("filter[type]") linkType: String
  ): AcceptedResponse<PayLinksResponse>

  @GET("/app/square-sync/api/sq-dashboard/dtcsettings")
  fun getDTCSettings(
    @Query("square_merchant_id") merchantId: String
  ): AcceptedResponse<DTCSettingsResponse>

  @GET("/app/square-sync/api/sq-dashboard/soc-settings")
  fun getSocSettings(
    @Query("square_merchant_id") merchantId: String
  ): AcceptedResponse<SocSettingsResponse>

  /**
   * Looks up the merchant by id, which goes in the path rather than in a query parameter.
   */
  @GET("/app/square-sync/api/merchant/{id}")
  fun getMerchant(
    @Path("id") id: String
  ): AcceptedResponse<MerchantSquareSyncStatusResponse>

  /**
   * Note the cache-control no-cache header: the response is not served from cache.
   */
  @POST("/app/square-sync/api/sqs/exists")
  @Headers("Cache-Control: no-cache")
  fun merchantExists(
    @Body merchantExistsReqBody: MerchantExistsReqBody
  ): AcceptedResponse<MerchantExistsResponse>

  /**
   * Posts to the same path that getDTCSettings reads and returns the updated settings.
   */
  @POST("/app/square-sync/api/sq-dashboard/dtcsettings")
  fun setDTCSettings(
    @Body dtcSettingsRequestBody: DTCSettingsRequestBody
  ): AcceptedResponse<DTCSettingsResponse>

  @POST("/app/square-sync/api/sq-dashboard/soc-settings")
  fun saveSocSettings(
    @Body reqBody: SocSettingsReqBody
  ): AcceptedResponse<SocSettingsResponse>

  @POST("/app/square-sync/api/sq-dashboard/pay-links")
  fun createPayLink(
    @Body payLinkReqBody: PayLinkReqBody
  ): AcceptedResponse<PayLinkResponse>

  /**
   * Sends the full PayLinkReqBody with PUT to the link's own path.
   */
  @PUT("/app/square-sync/api/sq-dashboard/pay-links/{payLinkId}")
  fun updatePayLink(
    @Path("payLinkId") payLinkId: String,
    @Body payLinkReqBody: PayLinkReqBody
  ): AcceptedResponse<PayLinkResponse>

  /**
   * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP annotation with
   * hasBody true is used to send DeletePayLinkReqBody.
   */
  @HTTP(method = "DELETE", path = "/app/square-sync/api/sq-dashboard/pay-links/{payLinkId}", hasBody = true)
  fun deletePayLink(
    @Path("payLinkId") payLinkId: String,
    @Body deletePayLinkReqBody: DeletePayLinkReqBody
  ): Single<Response<Void>>

  @PUT("/app/square-sync/api/sq-dashboard/sync-item/{itemId}")
  fun syncItemWithWeebly(
    @Path("itemId") itemId: String,
    @Body enableEcomAvailableRequestBody: EnableEcomAvailableRequestBody
  ): Single<Response<Void>>
}
