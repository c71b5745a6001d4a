/*
 * Helpers for building reader input messages. createEmvPaymentInteraction splits a millisecond
 * timestamp into UTC date-time fields to start an EMV payment. toPosEnum maps native payment
 * account types to the POS enum.
 */
package com.squareup.cardreader

import com.squareup.cardreader.PaymentAccountType.PAYMENT_ACCOUNT_TYPE_CREDIT
import com.squareup.cardreader.PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEBIT
import com.squareup.cardreader.PaymentAccountType.PAYMENT_ACCOUNT_TYPE_DEFAULT
import com.squareup.cardreader.PaymentAccountType.PAYMENT_ACCOUNT_TYPE_SAVINGS
import com.squareup.cardreader.ReaderMessage.ReaderInput.PaymentFeatureMessage.StartEmvPaymentInteraction
import com.squareup.cardreader.lcr.CrPaymentAccountType
import com.squareup.cardreader.lcr.CrPaymentTransactionType
import java.util.Calendar
import java.util.TimeZone

fun createEmvPaymentInteraction(
  amountCents: Long,
  transactionIdentifier: Long,
  transactionType: CrPaymentTransactionType
): StartEmvPaymentInteraction {
  // Uses UTC so the fields don't depend on the device zone. For example, 1700000000000 ms gives
  // 2023-11-14 22:13:20, passed as year 23, month 11, day 14, hour 22, minute 13, second 20.
  val date = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
  // transactionIdentifier is read as epoch milliseconds. It is both split into fields and passed
  // through unchanged as the last argument.
  date.timeInMillis = transactionIdentifier
  // Cryptogram date uses a two-digit year and a 1-based month.
  return StartEmvPaymentInteraction(
    amountCents,
    transactionType,
    date[Calendar.YEAR] - 2000,
    date[Calendar.MONTH] + 1,
    date[Calendar.DATE],
    date[Calendar.HOUR_OF_DAY],
    date[Calendar.MINUTE],
    date[Calendar.SECOND],
    date.timeInMillis
  )
}

fun CrPaymentAccountType.toPosEnum(): PaymentAccountType =
  when (this) {
    CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEFAULT -> PAYMENT_ACCOUNT_TYPE_DEFAULT
    CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_SAVINGS -> PAYMENT_ACCOUNT_TYPE_SAVINGS
    CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_DEBIT -> PAYMENT_ACCOUNT_TYPE_DEBIT
    CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_CREDIT -> PAYMENT_ACCOUNT_TYPE_CREDIT
    // MAX_NUM has no POS counterpart, so mapping it throws IllegalStateException.
    CrPaymentAccountType.CR_PAYMENT_ACCOUNT_TYPE_MAX_NUM -> error("invalid value")
  }
