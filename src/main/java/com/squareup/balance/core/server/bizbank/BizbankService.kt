/*
 * Declares, as a Retrofit interface, the client endpoints for bizbank card, enrollment,
 * notification and customization calls. Each method POSTs its request proto as the JSON-or-proto
 * body to a fixed "/1.0/bizbank/..." path. The result comes back in one of three wrapper families:
 * StatusResponse, AcceptedResponse, or one of the nested StandardResponse subclasses. Each of
 * those subclasses overrides isSuccessful to decide from the response proto's own fields whether
 * the call succeeded. The interface keeps no state and enforces no call order between endpoints;
 * any sequencing is up to callers and the server.
 */
package com.squareup.balance.core.server.bizbank

import com.squareup.protos.bizbank.CreateUserAuthorizationRequest
import com.squareup.protos.bizbank.CreateUserAuthorizationResponse
import com.squareup.protos.bizbank.GetPrivateCardDataRequest
import com.squareup.protos.bizbank.GetPrivateCardDataResponse
import com.squareup.protos.bizbank.service.GetNotificationPreferencesRequest
import com.squareup.protos.bizbank.service.NotificationPreferencesResponse
import com.squareup.protos.bizbank.service.SetNotificationPreferencesRequest
import com.squareup.protos.client.bizbank.AddMobileNumberForSmsNotificationsRequest
import com.squareup.protos.client.bizbank.AddMobileNumberForSmsNotificationsResponse
import com.squareup.protos.client.bizbank.CheckIdentityVerificationStatusRequest
import com.squareup.protos.client.bizbank.CheckIdentityVerificationStatusResponse
import com.squareup.protos.client.bizbank.ConfirmIssueCardRequest
import com.squareup.protos.client.bizbank.ConfirmIssueCardResponse
import com.squareup.protos.client.bizbank.CreateCardCustomizationRequest
import com.squareup.protos.client.bizbank.CreateCardCustomizationResponse
import com.squareup.protos.client.bizbank.DeactivateCardRequest
import com.squareup.protos.client.bizbank.DeactivateCardResponse
import com.squareup.protos.client.bizbank.FinishCardActivationRequest
import com.squareup.protos.client.bizbank.FinishCardActivationResponse
import com.squareup.protos.client.bizbank.GetAllStampsRequest
import com.squareup.protos.client.bizbank.GetAllStampsResponse
import com.squareup.protos.client.bizbank.GetCardActivityRequest
import com.squareup.protos.client.bizbank.GetCardActivityResponse
import com.squareup.protos.client.bizbank.GetCardBillingAddressRequest
import com.squareup.protos.client.bizbank.GetCardBillingAddressResponse
import com.squareup.protos.client.bizbank.GetCustomizationSettingsRequest
import com.squareup.protos.client.bizbank.GetCustomizationSettingsResponse
import com.squareup.protos.client.bizbank.GetEnabledRequest
import com.squareup.protos.client.bizbank.GetEnabledResponse
import com.squareup.protos.client.bizbank.ListCardsRequest
import com.squareup.protos.client.bizbank.ListCardsResponse
import com.squareup.protos.client.bizbank.ProvideFeedbackRequest
import com.squareup.protos.client.bizbank.ProvideFeedbackResponse
import com.squareup.protos.client.bizbank.ProvisionDigitalWalletTokenRequest
import com.squareup.protos.client.bizbank.ProvisionDigitalWalletTokenResponse
import com.squareup.protos.client.bizbank.SetBalanceStatusRequest
import com.squareup.protos.client.bizbank.SetBalanceStatusResponse
import com.squareup.protos.client.bizbank.SetCardBillingAddressRequest
import com.squareup.protos.client.bizbank.SetCardBillingAddressResponse
import com.squareup.protos.client.bizbank.SetPasscodeRequest
import com.squareup.protos.client.bizbank.SetPasscodeResponse
import com.squareup.protos.client.bizbank.SetTransactionCategoryRequest
import com.squareup.protos.client.bizbank.SetTransactionCategoryResponse
import com.squareup.protos.client.bizbank.StartCardActivationRequest
import com.squareup.protos.client.bizbank.StartCardActivationResponse
import com.squareup.protos.client.bizbank.StartIdentityVerificationRequest
import com.squareup.protos.client.bizbank.StartIdentityVerificationResponse
import com.squareup.protos.client.bizbank.StartIssueCardRequest
import com.squareup.protos.client.bizbank.StartIssueCardResponse
import com.squareup.protos.client.bizbank.StartTwoFactorAuthenticationRequest
import com.squareup.protos.client.bizbank.StartTwoFactorAuthenticationResponse
import com.squareup.protos.client.bizbank.ToggleCardFreezeRequest
import com.squareup.protos.client.bizbank.ToggleCardFreezeResponse
import com.squareup.protos.client.bizbank.VerifyCardActivationTokenRequest
import com.squareup.protos.client.bizbank.VerifyCardActivationTokenResponse
import com.squareup.protos.client.bizbank.VerifyTwoFactorAuthenticationRequest
import com.squareup.protos.client.bizbank.VerifyTwoFactorAuthenticationResponse
import com.squareup.server.AcceptedResponse
import com.squareup.server.StandardResponse
import com.squareup.server.StatusResponse
import shadow.retrofit2.http.Body
import shadow.retrofit2.http.POST

/**
 * None of these methods returns a Retrofit Call, so the Retrofit instance that creates this
 * interface needs a call adapter able to build StatusResponse, AcceptedResponse and the
 * StandardResponse subclasses. The first method, setPasscode, is wrapped in
 * SetPasscodeStandardResponse, so only a SUCCESS result passes isSuccessful.
 */
interface BizbankService {
  //region Card Activation
  @POST("/1.0/bizbank/set-passcode")
  fun setPasscode(@Body request: SetPasscodeRequest): SetPasscodeStandardResponse

  /**
   * Wrapped in VerifyCardActivationTokenStandardResponse, so a response passes isSuccessful only
   * when its result is exactly VERIFIED.
   */
  @POST("/1.0/bizbank/verify-card-activation-token")
  fun verifyCardActivationToken(
    @Body request: VerifyCardActivationTokenRequest
  ): VerifyCardActivationTokenStandardResponse

  /**
   * Wrapped in FinishCardActivationStandardResponse, so only a SUCCESS result passes isSuccessful;
   * every other result value fails.
   */
  @POST("/1.0/bizbank/finish-card-activation")
  fun finishCardActivation(
    @Body request: FinishCardActivationRequest
  ): FinishCardActivationStandardResponse

  /**
   * Unlike the other three calls in this region, the result is a plain StatusResponse, so no
   * field-based success rule is defined for it in this interface.
   */
  @POST("/1.0/bizbank/start-card-activation")
  fun startCardActivation(
    @Body request: StartCardActivationRequest
  ): StatusResponse<StartCardActivationResponse>
  //endregion

  //region Digital Wallets
  @POST("/1.0/bizbank/provision-digital-wallet-token")
  fun provisionDigitalWalletToken(
    @Body request: ProvisionDigitalWalletTokenRequest
  ): StatusResponse<ProvisionDigitalWalletTokenResponse>
  //endregion

  //region Card Settings
  @POST("/1.0/bizbank/get-card-billing-address")
  fun getCardBillingAddress(
    @Body request: GetCardBillingAddressRequest
  ): AcceptedResponse<GetCardBillingAddressResponse>

  /**
   * The matching read, getCardBillingAddress, returns an AcceptedResponse while this write returns
   * a StatusResponse, so the two calls' results are handled through different wrapper types.
   */
  @POST("/1.0/bizbank/set-card-billing-address")
  fun setCardBillingAddress(
    @Body request: SetCardBillingAddressRequest
  ): StatusResponse<SetCardBillingAddressResponse>

  /**
   * Returns a StatusResponse with no isSuccessful override here; whatever the freeze state becomes
   * is carried in the request and response protos.
   */
  @POST("/1.0/bizbank/toggle-card-freeze")
  fun toggleCardFreeze(
    @Body request: ToggleCardFreezeRequest
  ): StatusResponse<ToggleCardFreezeResponse>

  /**
   * Returns a StatusResponse, like the other card-settings writes in this region.
   */
  @POST("/1.0/bizbank/deactivate-card")
  fun deactivateCard(
    @Body request: DeactivateCardRequest
  ): StatusResponse<DeactivateCardResponse>
  //endregion

  //region Stamps
  @POST("/1.0/bizbank/get-all-stamps")
  fun getAllStamps(
    @Body request: GetAllStampsRequest
  ): AcceptedResponse<GetAllStampsResponse>

  /**
   * Sits with the stamps calls but uses StatusResponse, whereas getAllStamps uses
   * AcceptedResponse.
   */
  @POST("/1.0/bizbank/set-transaction-category")
  fun setTransactionCategory(
    @Body request: SetTransactionCategoryRequest
  ): StatusResponse<SetTransactionCategoryResponse>

  //endregion

  //region List Cards
  @POST("/1.0/bizbank/list-cards")
  fun listCards(
    @Body request: ListCardsRequest
  ): StatusResponse<ListCardsResponse>
  //endregion

  //region User Authorization
  @POST("/1.0/bizbank/create-user-authorization")
  fun createUserAuthorization(
    @Body request: CreateUserAuthorizationRequest
  ): CreateUserAuthorizationStandardResponse
  //endregion

  //region Verify Notification Setup
  @POST("/1.0/bizbank/add-mobile-number-for-sms-notifications")
  fun addMobileNumberForSmsNotifications(
    @Body request: AddMobileNumberForSmsNotificationsRequest
  ): StatusResponse<AddMobileNumberForSmsNotificationsResponse>

  /**
   * Returns an AcceptedResponse while startTwoFactorAuthentication returns a StatusResponse.
   * Declaration order in this interface has no effect on Retrofit and implies no call order.
   */
  @POST("/1.0/bizbank/verify-two-factor-authentication")
  fun verifyTwoFactorAuthentication(
    @Body request: VerifyTwoFactorAuthenticationRequest
  ): AcceptedResponse<VerifyTwoFactorAuthenticationResponse>

  @POST("/1.0/bizbank/start-two-factor-authentication")
  fun startTwoFactorAuthentication(
    @Body request: StartTwoFactorAuthenticationRequest
  ): StatusResponse<StartTwoFactorAuthenticationResponse>
  //endregion

  //region Enrollment
  @POST("/1.0/bizbank/start-identity-verification")
  fun startIdv(
    @Body request: StartIdentityVerificationRequest
  ): AcceptedResponse<StartIdentityVerificationResponse>

  /**
   * Like startIdv, this uses AcceptedResponse, so both enrollment checks share one wrapper family.
   */
  @POST("/1.0/bizbank/check-identity-verification-status")
  fun checkIdvStatus(
    @Body request: CheckIdentityVerificationStatusRequest
  ): AcceptedResponse<CheckIdentityVerificationStatusResponse>

  /**
   * From here through confirmIssueCard the enrollment writes use StatusResponse.
   */
  @POST("/1.0/bizbank/set-balance-status")
  fun setBalanceStatus(
    @Body request: SetBalanceStatusRequest
  ): StatusResponse<SetBalanceStatusResponse>

  /**
   * Pairs by path with confirm-issue-card below, but each is an independent POST; nothing here
   * links the two requests.
   */
  @POST("/1.0/bizbank/start-issue-card")
  fun startIssueCard(
    @Body request: StartIssueCardRequest
  ): StatusResponse<StartIssueCardResponse>

  /**
   * Returns a StatusResponse; any link to an earlier startIssueCard must travel in the request
   * proto.
   */
  @POST("/1.0/bizbank/confirm-issue-card")
  fun confirmIssueCard(
    @Body request: ConfirmIssueCardRequest
  ): StatusResponse<ConfirmIssueCardResponse>
  //endregion

  //region Customization
  @POST("/1.0/bizbank/create-card-customization")
  fun createCardCustomization(
    @Body request: CreateCardCustomizationRequest
  ): StatusResponse<CreateCardCustomizationResponse>

  /**
   * Returns a StatusResponse, the same wrapper as createCardCustomization.
   */
  @POST("/1.0/bizbank/get-customization-settings")
  fun getCustomizationSettings(
    @Body request: GetCustomizationSettingsRequest
  ): StatusResponse<GetCustomizationSettingsResponse>
  //endregion

  @POST("/1.0/bizbank/get-enabled")
  fun getEnabled(@Body request: GetEnabledRequest): AcceptedResponse<GetEnabledResponse>

  /**
   * Shares its response type with setNotificationPreferences, so code that reads preferences can
   * handle either call's result.
   */
  @POST("/1.0/bizbank/get-notification-preferences")
  fun getNotificationPreferences(@Body request: GetNotificationPreferencesRequest): AcceptedResponse<NotificationPreferencesResponse>

  /**
   * Answers with the same NotificationPreferencesResponse that the get call returns, rather than a
   * separate set-specific type.
   */
  @POST("/1.0/bizbank/set-notification-preferences")
  fun setNotificationPreferences(@Body request: SetNotificationPreferencesRequest): AcceptedResponse<NotificationPreferencesResponse>

  /**
   * Returns a StatusResponse, with no success rule defined in this interface.
   */
  @POST("/1.0/bizbank/get-card-activity")
  fun getCardActivity(@Body request: GetCardActivityRequest): StatusResponse<GetCardActivityResponse>

  /**
   * Judged by GetPrivateCardDataStandardResponse, which requires card data to be present and no
   * error to be set.
   */
  @POST("/1.0/bizbank/get-private-card-data")
  fun getPrivateCardData(@Body request: GetPrivateCardDataRequest): GetPrivateCardDataStandardResponse

  /**
   * Returns a StatusResponse; this is the last plain endpoint before the nested success rules.
   */
  @POST("/1.0/bizbank/provide-feedback")
  fun provideFeedback(@Body request: ProvideFeedbackRequest): StatusResponse<ProvideFeedbackResponse>

  /**
   * Nested StandardResponse subclasses pass their factory straight to the superclass and add only
   * an isSuccessful rule over the decoded proto.
   */
  class GetPrivateCardDataStandardResponse(
    factory: StandardResponse.Factory<GetPrivateCardDataResponse>
  ) : StandardResponse<GetPrivateCardDataResponse>(factory) {
    // Both conditions must hold. A response carrying private_card_info together with a non-null
    // error fails, and so does an error-free response with no private_card_info.
    override fun isSuccessful(response: GetPrivateCardDataResponse): Boolean =
      response.private_card_info != null && response.error == null
  }

  /**
   * Used as createUserAuthorization's return type.
   */
  class CreateUserAuthorizationStandardResponse(
    factory: StandardResponse.Factory<CreateUserAuthorizationResponse>
  ) : StandardResponse<CreateUserAuthorizationResponse>(factory) {
    /**
     * Any non-null result counts as success whatever its value. Only a response with result left
     * unset fails.
     */
    override fun isSuccessful(response: CreateUserAuthorizationResponse): Boolean =
      response.result != null
  }

  /**
   * Used as verifyCardActivationToken's return type.
   */
  class VerifyCardActivationTokenStandardResponse(
    factory: StandardResponse.Factory<VerifyCardActivationTokenResponse>
  ) : StandardResponse<VerifyCardActivationTokenResponse>(factory) {
    /**
     * Kotlin == on a null result yields false, so a response with result unset fails, as does any
     * non-VERIFIED value.
     */
    override fun isSuccessful(response: VerifyCardActivationTokenResponse): Boolean =
      response.result == VerifyCardActivationTokenResponse.Result.VERIFIED
  }

  /**
   * Used as finishCardActivation's return type.
   */
  class FinishCardActivationStandardResponse(
    factory: StandardResponse.Factory<FinishCardActivationResponse>
  ) : StandardResponse<FinishCardActivationResponse>(factory) {
    /**
     * Only SUCCESS passes; a null result fails because null == SUCCESS is false.
     */
    override fun isSuccessful(response: FinishCardActivationResponse): Boolean =
      response.result == FinishCardActivationResponse.Result.SUCCESS
  }

  /**
   * Used as setPasscode's return type.
   */
  class SetPasscodeStandardResponse(
    factory: StandardResponse.Factory<SetPasscodeResponse>
  ) : StandardResponse<SetPasscodeResponse>(factory) {
    /**
     * Same rule shape as FinishCardActivationStandardResponse: only SUCCESS passes, and an unset
     * result fails.
     */
    override fun isSuccessful(response: SetPasscodeResponse): Boolean =
      response.result == SetPasscodeResponse.Result.SUCCESS
  }
}
