/*
 * Wraps the remote authentication calls for login, password reset, two-factor enrollment,
 * verification codes, session upgrade and unit selection as Singles of typed results.
 * Collaborators such as authenticationService, passwordService, mainScheduler and the response
 * checks and mappers come from the delegated dependencies object. Most calls build a request,
 * attach a session authorization header from the secret token, convert the raw reply with
 * receivedResponse or successOrFailure, map it to a call result and deliver it on mainScheduler.
 * Login, enrollment and verification-code requests always carry an idempotence token, generated
 * when the caller gives none.
 */
package com.squareup.ui.login

import com.squareup.account.SecretString
import com.squareup.http.AuthorizationHeaders
import com.squareup.protos.multipass.common.TwoFactorDetails
import com.squareup.protos.register.api.EnrollTwoFactorRequest
import com.squareup.protos.register.api.EnrollTwoFactorResponse
import com.squareup.protos.register.api.LoginRequest
import com.squareup.protos.register.api.LoginResponse
import com.squareup.protos.register.api.SelectUnitRequest
import com.squareup.protos.register.api.SelectUnitResponse
import com.squareup.protos.register.api.SendVerificationCodeTwoFactorRequest
import com.squareup.protos.register.api.SendVerificationCodeTwoFactorResponse
import com.squareup.protos.register.api.UpgradeSessionTwoFactorRequest
import com.squareup.protos.register.api.UpgradeSessionTwoFactorResponse
import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.SuccessOrFailure
import com.squareup.server.account.AuthenticationService
import com.squareup.server.account.ForgotPasswordBody
import com.squareup.server.account.ForgotPasswordResponse
import com.squareup.util.rx2.delayEmission
import io.reactivex.Single
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class RealAuthenticationServiceEndpoint(
  dependencies: RealAuthenticationServiceEndpointDependencies
) :
  AuthenticationServiceEndpoint,
  RealAuthenticationServiceEndpointDependencies by dependencies {

  class Error(var title: String, var message: String)

  override fun login(
    loginRequest: LoginRequest
  ): Single<out AuthenticationCallResult<LoginResponse>> {
    /**
     * A missing token is filled with a random UUID, while a token already present is kept, so a
     * caller that resends the same request object reuses its token.
     */
    val idempotentLoginRequest =
      if (loginRequest.idempotence_token == null) {
        val random = UUID.randomUUID()
        loginRequest.newBuilder().idempotence_token(random.toString()).build()
      } else {
        loginRequest
      }

    /**
     * rejectIfNot turns replies that fail loginResponseCheck into rejections before they are
     * mapped, so the login result reflects that check rather than only the transport outcome.
     */
    return authenticationService.login(idempotentLoginRequest)
      .receivedResponse()
      .map { ReceivedResponse.rejectIfNot(it, loginResponseCheck) }
      .map { it.toLoginCallResult() }
      .observeOn(mainScheduler)
  }

  override fun resetPassword(
    resetPasswordRequest: ForgotPasswordBody
  ): Single<out SuccessOrFailure<ForgotPasswordResponse>> {
    // This result is not moved onto mainScheduler here, unlike the other calls, so subscribers see
    // it on whatever thread the service emits on.
    return passwordService
      .forgotPassword(resetPasswordRequest)
      .successOrFailure()
  }

  override fun enrollTwoFactor(
    sessionToken: SecretString,
    twoFactorDetails: TwoFactorDetails,
    idempotenceToken: String?
  ): Single<out AuthenticationCallResult<EnrollTwoFactorResponse>> {
    // A null idempotenceToken gets a fresh UUID on every call, so callers must pass the same token
    // themselves for retries to count as one request.
    val request = EnrollTwoFactorRequest.Builder()
      .two_factor_details(twoFactorDetails)
      .idempotence_token(idempotenceToken ?: UUID.randomUUID().toString())
      .build()
    val authorization = sessionToken.asSessionHeader()

    return authenticationService.enrollTwoFactor(authorization, request)
      .receivedResponse()
      .map { it.toEnrollTwoFactorCallResult() }
      .observeOn(mainScheduler)
  }

  override fun sendVerificationCode(
    sessionToken: SecretString,
    twoFactorDetails: TwoFactorDetails,
    throttle: Boolean,
    idempotenceToken: String?
  ): Single<out AuthenticationCallResult<SendVerificationCodeTwoFactorResponse>> {
    val request = SendVerificationCodeTwoFactorRequest.Builder()
      .two_factor_details(twoFactorDetails)
      .idempotence_token(idempotenceToken ?: UUID.randomUUID().toString())
      .build()
    val authorization = sessionToken.asSessionHeader()

    // The reply goes through sendVerificationCodeResponseCheck before it is mapped, and the var
    // lets the throttled branch below replace this chain.
    var result =
      authenticationService
        .sendVerificationCodeTwoFactor(authorization, request)
        .receivedResponse()
        .map { it.sendVerificationCodeResponseCheck() }
        .map { it.toSendVerificationCodeCallResult() }
        .observeOn(mainScheduler)

    // When throttling, the result passes through delayEmission with 750 ms on mainScheduler, and
    // firstOrError turns it back into a Single that takes the first item.
    if (throttle) {
      result =
        result
          .toObservable()
          .delayEmission(
            750L,
            TimeUnit.MILLISECONDS,
            mainScheduler
          )
          .firstOrError()
    }
    return result
  }

  override fun upgradeSession(
    sessionToken: SecretString,
    twoFactorDetails: TwoFactorDetails
  ): Single<out AuthenticationCallResult<UpgradeSessionTwoFactorResponse>> {
    // Unlike enrollment and verification codes, this request is built with no idempotence token.
    val request = UpgradeSessionTwoFactorRequest.Builder()
      .two_factor_details(twoFactorDetails)
      .build()
    val authorization = sessionToken.asSessionHeader()

    return authenticationService
      .upgradeSessionTwoFactor(authorization, request)
      .receivedResponse()
      .map { it.toUpgradeSessionCallResult() }
      .observeOn(mainScheduler)
  }

  override fun selectUnit(
    sessionToken: SecretString,
    selectUnitRequest: SelectUnitRequest
  ): Single<out AuthenticationCallResult<SelectUnitResponse>> {
    // Uses successOrFailure rather than receivedResponse, and selectUnitResultMapper turns that
    // outcome into the call result.
    return authenticationService
      .selectUnit(sessionToken.asSessionHeader(), selectUnitRequest)
      .successOrFailure()
      .map { it.toAuthenticationCallResult(selectUnitResultMapper) }
      .observeOn(mainScheduler)
  }

  /**
   * Builds the header value from the token's secretValue, used as the authorization argument by
   * every session-bound call above.
   */
  private fun SecretString.asSessionHeader(): String =
    AuthorizationHeaders.authorizationHeaderValueFrom(secretValue)
}
