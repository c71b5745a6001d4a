/*
 * Describes which title and message string resources, and which error state, the refund screen
 * should show. The companion's factories cover each case: empty gives NONE, fatalError uses fixed
 * texts with FATAL, and every of... helper goes through retryableError, so each carries RETRY.
 * toFailureMessage turns any instance into a FailureMessage by resolving both ids through Res.
 */
package com.squareup.refund

import androidx.annotation.StringRes
import com.squareup.receiving.FailureMessage
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res

data class CardPresentRefundMessageResources(
  @StringRes val titleId: Int,
  @StringRes val messageId: Int,
  val errorState: CardPresentRefundErrorState
) {
  companion object {
    /**
     * Holds zero string ids and the NONE state, for when no message is shown.
     */
    @JvmStatic fun empty(): CardPresentRefundMessageResources {
      return CardPresentRefundMessageResources(0, 0, CardPresentRefundErrorState.NONE)
    }

    /**
     * messageId defaults to 0, so a caller with only a title, such as ofRemoveCard, can pass just
     * titleId.
     */
    fun retryableError(
      @StringRes titleId: Int,
      @StringRes messageId: Int = 0
    ): CardPresentRefundMessageResources {
      return CardPresentRefundMessageResources(titleId, messageId, CardPresentRefundErrorState.RETRY)
    }

    @JvmStatic fun fatalError(): CardPresentRefundMessageResources {
      return CardPresentRefundMessageResources(
          R.string.cannot_process_refund_title,
          R.string.contactless_interface_unavailable_message,
          CardPresentRefundErrorState.FATAL
      )
    }

    @JvmStatic fun ofActionRequired(): CardPresentRefundMessageResources {
      return retryableError(
          R.string.contactless_action_required_title,
          R.string.contactless_action_required_message
      )
    }

    @JvmStatic fun ofUnlockDevice(): CardPresentRefundMessageResources {
      return retryableError(
          R.string.contactless_unlock_phone_to_pay_title,
          R.string.contactless_unlock_phone_and_try_again_message
      )
    }

    @JvmStatic fun ofTapAgain(): CardPresentRefundMessageResources {
      return retryableError(
          R.string.contactless_tap_again_title,
          R.string.contactless_tap_again_message
      )
    }

    @JvmStatic fun ofNfcCollision(): CardPresentRefundMessageResources {
      return retryableError(
          R.string.contactless_one_card_title,
          R.string.contactless_one_card_message
      )
    }

    /**
     * Reuses the tap-again title and message, so the two cases look the same on screen.
     */
    @JvmStatic fun ofTapNow(): CardPresentRefundMessageResources {
      return ofTapAgain()
    }

    @JvmStatic fun ofRemoveCard(): CardPresentRefundMessageResources {
      return retryableError(R.string.please_remove_card_title)
    }

    @JvmStatic fun ofPleaseTapCard(): CardPresentRefundMessageResources {
      return retryableError(R.string.contactless_tap_again_title, R.string.emv_request_tap_refund)
    }

    @JvmStatic fun CardPresentRefundMessageResources.toFailureMessage(res: Res): FailureMessage {
      // Both ids are resolved here, including a defaulted messageId, and the third argument is
      // always false.
      return FailureMessage(res.getString(titleId), res.getString(messageId), false)
    }
  }
}
