/*
 * Chooses the title and message string resources for the fee dialog from the distinct card entry
 * methods found in the processing-fee info of a bill's tenders.
 */
package com.squareup.ui.activity.billhistory

import androidx.annotation.StringRes
import com.squareup.billhistory.model.BillHistory
import com.squareup.protos.client.bills.CardTender.Card
import com.squareup.sdk.reader.api.R
import kotlin.jvm.JvmStatic

sealed class FeeLabels private constructor(
  @param:StringRes val titleId: Int,
  @param:StringRes val messageId: Int
) {
  object CardNotPresentFeeLabels : FeeLabels(R.string.fee_dialog_title_cnp,
      R.string.fee_dialog_message_cnp)

  object CardPresentFeeLabels : FeeLabels(R.string.fee_dialog_title_cp, R.string.fee_dialog_message_cp)

  object DefaultFeeLabels : FeeLabels(R.string.fee_dialog_title_generic,
      R.string.fee_dialog_message_generic)

  companion object {
    @JvmStatic fun labelsForBillHistory(billHistory: BillHistory): FeeLabels {
      // Tenders without fee info or fee amounts yield null, which filterNotNull drops after
      // distinct. For example, tenders SWIPED, SWIPED and none give [SWIPED].
      val entryMethods = billHistory.tenders
          .map { tender -> tender.processingFeeInfo?.maybeFeeProcessingAmounts()?.valueOrNull }
          .map { it?.entryMethod }
          .distinct()
          .filterNotNull()
      // Only a single distinct method gets specific labels. Any mix falls back to the generic
      // labels, even two card-present methods: SWIPED plus EMV gives DefaultFeeLabels.
      return if (entryMethods.size == 1) {
        labelsForEntryMethod(entryMethods.first())
      } else if (entryMethods.size > 1) {
        DefaultFeeLabels
      } else {
        // This throws IllegalStateException, so callers must ask only for bills in which at least
        // one tender carries fee amounts with an entry method.
        error("There are no card entry methods.")
      }
    }

    private fun labelsForEntryMethod(cardEntryMethod: Card.EntryMethod): FeeLabels =
      when (cardEntryMethod) {
        Card.EntryMethod.SWIPED, Card.EntryMethod.EMV, Card.EntryMethod.CONTACTLESS -> CardPresentFeeLabels
        Card.EntryMethod.KEYED, Card.EntryMethod.ON_FILE -> CardNotPresentFeeLabels
        Card.EntryMethod.UNKNOWN_ENTRY_METHOD -> DefaultFeeLabels
      }
  }
}
