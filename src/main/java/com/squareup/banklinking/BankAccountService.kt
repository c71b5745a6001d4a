/*
 * Declares the Retrofit interface for bank-account calls: bank and branch lookup, account listing,
 * direct-debit info, and linking, confirming, resending verification and cancelling verification
 * of accounts. Each method posts a proto request as the body to a fixed path and returns a
 * response wrapper. Most calls use the shared AcceptedResponse or StatusResponse wrappers. The
 * direct-debit, link and cancel-verification calls use the nested StandardResponse subclasses,
 * which decide success by inspecting the decoded payload.
 */
package com.squareup.banklinking

import com.squareup.protos.client.bankaccount.CancelVerificationRequest
import com.squareup.protos.client.bankaccount.CancelVerificationResponse
import com.squareup.protos.client.bankaccount.ConfirmBankAccountRequest
import com.squareup.protos.client.bankaccount.ConfirmBankAccountResponse
import com.squareup.protos.client.bankaccount.GetBankAccountsRequest
import com.squareup.protos.client.bankaccount.GetBankAccountsResponse
import com.squareup.protos.client.bankaccount.LinkBankAccountRequest
import com.squareup.protos.client.bankaccount.LinkBankAccountResponse
import com.squareup.protos.client.bankaccount.ResendVerificationEmailRequest
import com.squareup.protos.client.bankaccount.ResendVerificationEmailResponse
import com.squareup.protos.deposits.GetBankBranchesRequest
import com.squareup.protos.deposits.GetBankBranchesResponse
import com.squareup.protos.deposits.GetBanksRequest
import com.squareup.protos.deposits.GetBanksResponse
import com.squareup.protos.deposits.GetDirectDebitInfoRequest
import com.squareup.protos.deposits.GetDirectDebitInfoResponse
import com.squareup.server.AcceptedResponse
import com.squareup.server.StandardResponse
import com.squareup.server.StatusResponse

import kotlin.NotImplementedError

import shadow.retrofit2.http.Body
import shadow.retrofit2.http.POST

interface BankAccountService {
  @POST("/1.0/bank-account/get-banks")
  fun getBanks(@Body request: GetBanksRequest): AcceptedResponse<GetBanksResponse>

  @POST("/1.0/bank-account/get-bank-branches")
  fun getBankBranches(
    @Body request: GetBankBranchesRequest
  ): AcceptedResponse<GetBankBranchesResponse>

  @POST("/1.0/bank-account/get-bank-accounts")
  fun getBankAccounts(
    @Body request: GetBankAccountsRequest
  ): AcceptedResponse<GetBankAccountsResponse>

  /**
   * Uses its own wrapper because this payload signals failure through an error field rather than a
   * success flag.
   */
  @POST("/1.0/bank-account/direct-debit-info")
  fun getDirectDebitInfo(
    @Body request: GetDirectDebitInfoRequest
  ): GetDirectDebitInfoStandardResponse

  /**
   * BankAccountStandardResponse reads LinkBankAccountResponse.success to decide whether this call
   * succeeded.
   */
  @POST("/1.0/bank-account/link-bank-account")
  fun linkBankAccount(
    @Body request: LinkBankAccountRequest
  ): BankAccountStandardResponse<LinkBankAccountResponse>

  @POST("/1.0/bank-account/confirm")
  fun confirmBankAccount(@Body request: ConfirmBankAccountRequest): StatusResponse<ConfirmBankAccountResponse>

  @POST("/1.0/bank-account/resend-verification-email")
  fun resendVerificationEmail(
    @Body request: ResendVerificationEmailRequest
  ): AcceptedResponse<ResendVerificationEmailResponse>

  /**
   * Shares the link call's wrapper; success comes from CancelVerificationResponse.success.
   */
  @POST("/1.0/bank-account/cancel-verification")
  fun cancelVerification(
    @Body request: CancelVerificationRequest
  ): BankAccountStandardResponse<CancelVerificationResponse>

  /*
   * Treats a GetDirectDebitInfoResponse as successful only when it carries no error.
   */
  class GetDirectDebitInfoStandardResponse(factory: StandardResponse.Factory<GetDirectDebitInfoResponse>) :
    StandardResponse<GetDirectDebitInfoResponse>(factory) {
    override fun isSuccessful(
      response: GetDirectDebitInfoResponse
    ): Boolean {
      // A payload with any error set counts as a failure, even though it was received and decoded.
      return response.error == null
    }
  }

  /*
   * Success is read from the response's own success flag; only link and cancel-verification
   * responses are supported.
   */
  class BankAccountStandardResponse<T : Any>(factory: StandardResponse.Factory<T>) : StandardResponse<T>(factory) {
    override fun isSuccessful(response: T): Boolean {
      // The check dispatches on the runtime type of the payload, so the generic T is not otherwise
      // constrained. Using this wrapper with any other response type throws NotImplementedError
      // when success is checked, unless a matching branch is added here.
      return when (response) {
        is LinkBankAccountResponse -> response.success
        is CancelVerificationResponse -> response.success
        else -> throw NotImplementedError("Missing implementation for $response")
      }
    }
  }
}
