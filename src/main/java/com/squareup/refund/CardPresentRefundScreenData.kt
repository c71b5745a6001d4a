package com.squareup.refund

import com.squareup.activity.refund.RefundData
import com.squareup.glyph.GlyphTypeface.Glyph
import com.squareup.glyph.GlyphTypeface.Glyph.CIRCLE_WARNING
import com.squareup.protos.common.Money
import com.squareup.receiving.FailureMessage
import com.squareup.refund.CardPresentRefundErrorState.FATAL
import com.squareup.refund.CardPresentRefundErrorState.NONE
import com.squareup.sdk.reader.api.R
import com.squareup.util.Res

/**
 * The data that the card present refund screen needs to render itself.
 */
data class CardPresentRefundScreenData(
  val glyph: Glyph,
  val title: String,
  val message: String = "",

  /**
   * The error state of the current flow. This gets set when an error occurs that may warrant a
   * retry, or when a fatal error occurs.
   */
  val cardPresentRefundErrorState: CardPresentRefundErrorState = NONE,

  /**
   * A listener of CardPresentRefundWorkflow's screen data needs to stop listening after it sees
   * that stopListeningToScreenDataNow has been set to true. This gets set to true when the
   * ultimate success or failure of the refund has occurred, and a final screen is being rendered.
   */
  val stopListeningToScreenDataNow: Boolean = false,

  /**
   * The amount being refunded, or null if no such amount is currently known.
   */
  val total: Money? = null
) {

  /**
   * Factories for the screens that begin a step of the flow; each keeps listening active, and only
   * fromRetryableError sets an error state other than NONE.
   */
  companion object {
    @JvmStatic
    fun fromRetryableError(
      messageResources: CardPresentRefundMessageResources,
      glyph: Glyph,
      res: Res
    ): CardPresentRefundScreenData {
      // A messageId of 0 means there is no message, so getString is never called with it and the
      // message stays empty.
      fun CardPresentRefundMessageResources.getMessage() =
        if (messageId == 0) "" else res.getString(messageId)

      return CardPresentRefundScreenData(
          glyph, res.getString(messageResources.titleId),
          messageResources.getMessage(),
          messageResources.errorState
      )
    }

    /**
     * Create a [CardPresentRefundScreenData] asking for the card of the first tender that
     * requires card authorization.
     */
    @JvmStatic
    fun fromRefundData(
      refundData: RefundData,
      glyph: Glyph,
      res: Res
    ): CardPresentRefundScreenData {
      // Only this tender is shown: the title names its card brand and last four, and total is its
      // refund amount.
      val tenderDetails = refundData.firstTenderRequiringCardAuthorization

      return CardPresentRefundScreenData(
          glyph = glyph,
          title = res.phrase(R.string.refund_tap_dip_title)
              .put("brand", tenderDetails.cardBrand)
              .put("last_four", tenderDetails.cardLastFour)
              .format()
              .toString(),
          message = res.getString(R.string.refund_tap_dip_message),
          total = tenderDetails.refundMoney
      )
    }

    /**
     * Shown while the reader still holds a card; there is no message and no amount.
     */
    @JvmStatic
    fun awaitingCardRemoval(res: Res) =
      CardPresentRefundScreenData(
          glyph = Glyph.HUD_CHIP_CARD_NOT_USABLE,
          title = res.getString(R.string.please_remove_card_title)
      )
  }

  /**
   * Copies this screen data for an attempt to retry after an error.
   */
  fun copyForRetryableError(
    messageResources: CardPresentRefundMessageResources,
    res: Res
  ): CardPresentRefundScreenData {
    fun CardPresentRefundMessageResources.getMessage() =
      if (messageId == 0) "" else res.getString(messageId)

    // The glyph and total of the current screen are kept, so a retry still shows the amount being
    // refunded.
    return copy(
        title = res.getString(messageResources.titleId),
        message = messageResources.getMessage(),

        // Set the error state of this data.
        cardPresentRefundErrorState = messageResources.errorState,

        // Don't stop listening to this data.
        stopListeningToScreenDataNow = false
    )
  }

  /**
   * Copies this screen data to be rendered for the fatal error screen.
   */
  fun copyForFatalError(
    messageResources: CardPresentRefundMessageResources,
    res: Res
  ): CardPresentRefundScreenData {

    // This has no zero check, unlike the retryable path, so a fatal error needs a real messageId.
    fun CardPresentRefundMessageResources.getMessage() = res.getString(messageId)

    // The glyph is replaced by the warning glyph while the total is kept. Listening stays on so
    // that copyForScreenComplete can still mark the last screen.
    return copy(
        glyph = CIRCLE_WARNING,
        title = res.getString(messageResources.titleId),
        message = messageResources.getMessage(),

        // Set the error state of this data.
        cardPresentRefundErrorState = FATAL,

        // Don't stop listening to this data.
        stopListeningToScreenDataNow = false
    )
  }

  /**
   * Copies this screen data to be rendered for the last screen of the flow (success or failure).
   */
  fun copyForScreenComplete(): CardPresentRefundScreenData =
    copy(stopListeningToScreenDataNow = true)

  /**
   * Converts this to a [FailureMessage].
   */
  fun toFailureMessage(): FailureMessage =
    FailureMessage(
        title,
        message,
        false
    )
}
