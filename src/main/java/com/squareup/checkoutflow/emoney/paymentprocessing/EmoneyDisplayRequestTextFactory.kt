/*
 * Turns card reader TMN messages into text resources for emoney error screens.
 * getErrorTitleForTmnMessage always returns a title: the reader-timed-out string for a polling
 * timeout, and the caller's default otherwise. getErrorMessageForTmnMessage returns a detailed
 * message only for the failure codes it lists, and null for any other message.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import androidx.annotation.StringRes
import com.squareup.cardreader.lcr.CrsTmnMessage
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_COMMON_ERROR
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_DIFFERENT_CARD
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_EXCEEDED_LIMIT_AMOUNT
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_EXPIRED_CARD
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_INSUFFICIENT_BALANCE
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_INVALID_CARD
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_LOCKED_MOBILE_SERVICE
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_POLLING_TIMEOUT
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_READ_ERROR
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_SEVERAL_SUICA_CARD
import com.squareup.cardreader.lcr.CrsTmnMessage.TMN_MSG_WRITE_ERROR
import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.ResourceString
import com.squareup.ui.resources.TextModel

fun getErrorTitleForTmnMessage(
  tmnMessage: CrsTmnMessage,
  @StringRes defaultErrorTitle: Int
): TextModel<String> {
  // For example, TMN_MSG_POLLING_TIMEOUT gives emoney_reader_timed_out whatever default is passed,
  // while TMN_MSG_READ_ERROR gives the default.
  val resId = when (tmnMessage) {
    TMN_MSG_POLLING_TIMEOUT -> R.string.emoney_reader_timed_out
    else -> defaultErrorTitle
  }
  return ResourceString(resId)
}

fun getErrorMessageForTmnMessage(tmnMessage: CrsTmnMessage): TextModel<String>? {
  val resId = when (tmnMessage) {
    TMN_MSG_INSUFFICIENT_BALANCE -> R.string.emoney_tmn_msg_insufficient_balance
    TMN_MSG_SEVERAL_SUICA_CARD -> R.string.emoney_tmn_msg_several_suica_card
    TMN_MSG_READ_ERROR -> R.string.emoney_tmn_msg_read_error
    TMN_MSG_WRITE_ERROR -> R.string.emoney_tmn_msg_write_error
    TMN_MSG_INVALID_CARD -> R.string.emoney_tmn_msg_invalid_card
    // The different-card and wrong-card-error codes share one message.
    TMN_MSG_DIFFERENT_CARD, CrsTmnMessage.TMN_MSG_WRONG_CARD_ERROR ->
      R.string.emoney_tmn_msg_different_card
    TMN_MSG_COMMON_ERROR -> R.string.emoney_tmn_msg_common_error
    TMN_MSG_EXCEEDED_LIMIT_AMOUNT -> R.string.emoney_tmn_msg_exceeded_limit_amount
    TMN_MSG_EXPIRED_CARD -> R.string.emoney_tmn_msg_expired_card
    TMN_MSG_LOCKED_MOBILE_SERVICE -> R.string.emoney_tmn_msg_locked_mobile_service
    else -> null
  }
  // A null id stays null instead of being wrapped, as for TMN_MSG_POLLING_TIMEOUT, which has no
  // branch here.
  return resId?.let { ResourceString(it) }
}
