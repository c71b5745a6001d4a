/*
 * Turns transaction-history request failures into FailureMessage values: one is built directly
 * from fixed resource strings, and two are delegated to FailureMessageFactory.get with the same
 * failed title.
 */
package com.squareup.transactionhistory.utilities

import com.squareup.protos.client.bills.GetBillFamiliesResponse
import com.squareup.protos.transactionsfe.ListTransactionsResponse
import com.squareup.receiving.FailureMessage
import com.squareup.receiving.FailureMessageFactory
import com.squareup.receiving.SuccessOrFailure
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res

fun defaultFailureMessage(
  res: Res,
  retryable: Boolean
): FailureMessage = FailureMessage(
    res.getString(R.string.failed),
    res.getString(R.string.server_error_message),
    retryable
)

/**
 * The lambda ignores the ListTransactionsResponse and returns empty Parts.
 */
fun FailureMessageFactory.defaultFailureMessageFor(
  showFailure: SuccessOrFailure.ShowFailure<ListTransactionsResponse>
): FailureMessage = get(showFailure, R.string.failed) { FailureMessage.Parts() }

/**
 * Unlike the list variant, this lambda passes the bill-families response status into Parts.
 */
fun FailureMessageFactory.statusFailureMessageFor(
  showFailure: SuccessOrFailure.ShowFailure<GetBillFamiliesResponse>
): FailureMessage = get(showFailure, R.string.failed) { response -> FailureMessage.Parts(response.status) }
