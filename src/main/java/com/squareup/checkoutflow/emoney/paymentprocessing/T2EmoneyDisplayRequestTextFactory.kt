/*
 * Builds error title and message text models for TMN reader messages. Titles come straight from
 * the package-level lookup. Messages are special-cased only for insufficient balance, where a
 * known balance is formatted with the injected money formatter into the phrase; every other case
 * falls back to the one-argument message lookup.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import androidx.annotation.StringRes

import com.squareup.cardreader.lcr.CrsTmnMessage
import com.squareup.protos.common.Money
import com.squareup.sdk.reader.api.R
import com.squareup.text.Formatter
import com.squareup.ui.resources.PhraseModel
import com.squareup.ui.resources.TextModel

import javax.inject.Inject

class T2EmoneyDisplayRequestTextFactory @Inject constructor(
  private val moneyFormatter: Formatter<Money>
) {
  fun getErrorTitleForTmnMessage(
    tmnMessage: CrsTmnMessage,
    @StringRes defaultErrorTitle: Int
  ): TextModel<CharSequence> {
    // Delegates to the package-level function, not to this member.
    return com.squareup.checkoutflow.emoney.paymentprocessing.getErrorTitleForTmnMessage(
        tmnMessage, defaultErrorTitle
    )
  }

  fun getErrorMessageForTmnMessage(
    tmnMessage: CrsTmnMessage,
    balance: Money?
  ): TextModel<CharSequence>? {
    return when (tmnMessage) {
      CrsTmnMessage.TMN_MSG_INSUFFICIENT_BALANCE -> {
        // A null balance cannot fill the placeholder, so the generic message for the same TMN
        // message is used instead.
        if (balance != null) {
          PhraseModel(
            R.string.t2_emoney_tmn_msg_insufficient_balance
          )
              .with("balance", moneyFormatter.format(balance).toString())
        } else {
          // This one-argument call cannot resolve to this two-argument member, so it does not
          // recurse.
          getErrorMessageForTmnMessage(tmnMessage)
        }
      }
      else -> getErrorMessageForTmnMessage(tmnMessage)
    }
  }
}
