/*
 * Declares Retrofit calls against one merchant-profile endpoint: a GET that reads the profile and
 * two multipart PUTs that write it. Both PUTs return a profile response, but one sends the full
 * editable profile and the other only the mobile-business flag and address fields.
 */
package com.squareup.merchantprofile

import com.squareup.server.SimpleStandardResponse
import com.squareup.server.account.MerchantProfileResponse
import shadow.okhttp3.MultipartBody
import shadow.okhttp3.RequestBody
import shadow.retrofit2.http.GET
import shadow.retrofit2.http.Multipart
import shadow.retrofit2.http.PUT
import shadow.retrofit2.http.Part

interface MerchantProfileService {
  @GET("/1.0/merchant-profile")
  fun getMerchantProfile(): SimpleStandardResponse<MerchantProfileResponse>

  /**
   * Retrofit skips any null part, so only non-null arguments are sent; logo and featuredImage are
   * prebuilt parts that carry their own names and headers.
   */
  @Multipart
  @PUT("/1.0/merchant-profile")
  fun updateMerchantProfile(
    @Part("published") isPublished: Boolean?,
    @Part("mobile_business") isMobileBusiness: Boolean?,
    @Part("use_generated_menu") isUseGeneratedMenu: Boolean?,
    @Part logo: MultipartBody.Part?,
    @Part featuredImage: MultipartBody.Part?,
    @Part("card_color") cardColor: RequestBody?,
    @Part("name") displayName: RequestBody?,
    @Part("nickname") nickname: RequestBody?,
    @Part("street1") addressLine1: RequestBody?,
    @Part("street2") addressLine2: RequestBody?,
    @Part("city") city: RequestBody?,
    @Part("state") state: RequestBody?,
    @Part("postal_code") postalCode: RequestBody?,
    @Part("phone") phone: RequestBody?,
    @Part("email") email: RequestBody?,
    @Part("facebook") facebook: RequestBody?,
    @Part("twitter") twitter: RequestBody?,
    @Part("website") website: RequestBody?,
    @Part("instagram") instagram: RequestBody?,
    @Part("bio") bio: RequestBody?
  ): SimpleStandardResponse<MerchantProfileResponse>

  /**
   * Shares the PUT path and part names with updateMerchantProfile but sends only the address
   * subset.
   */
  @Multipart
  @PUT("/1.0/merchant-profile")
  fun updateBusinessAddress(
    @Part("mobile_business") isMobileBusiness: Boolean?,
    @Part("street1") addressLine1: RequestBody?,
    @Part("street2") addressLine2: RequestBody?,
    @Part("city") city: RequestBody?,
    @Part("state") state: RequestBody?,
    @Part("postal_code") postalCode: RequestBody?
  ): SimpleStandardResponse<MerchantProfileResponse>
}
