package com.squareup.tmn

import com.squareup.cardreader.lcr.TmnTransactionResult
import com.squareup.cardreader.lcr.TmnTransactionResult.TMN_RESULT_MIRYO_RESULT_FAILURE
import com.squareup.cardreader.lcr.TmnTransactionResult.TMN_RESULT_SUCCESS
import java.util.UUID

/** Returns true if transaction concluded with a success state, false otherwise. */
fun TmnTransactionResult.isSuccess() = this == TMN_RESULT_SUCCESS

/** Returns true if the result is neither a success nor a miryo failure. */
fun TmnTransactionResult.maybeMiryo(): Boolean {
  // Any result other than these two, including failures, counts as a possible miryo.
  return this != TMN_RESULT_SUCCESS && this != TMN_RESULT_MIRYO_RESULT_FAILURE
}

/** Creates a random UUIDv4 string with dashes removed. */
fun generateTransactionId(): String {
  // The 36-character UUID string has four dashes, so the result is 32 hex characters.
  return UUID.randomUUID().toString().replace("-", "")
}

/** Creates a random UUIDv4 string with dashes removed and its first 7 characters replaced by "miryoCR". */
fun generateMiryoTransactionId(): String {
  // IntRange(0, 6) is inclusive and covers 7 characters, matching the 7-character prefix, so the
  // ID stays 32 characters long.
  return generateTransactionId().replaceRange(
      IntRange(0, 6), "miryoCR")
}
