/*
 * Builds a Cash App push tender from a builder that must carry an auth code and display details,
 * or construction fails. The auth code goes only into the tender method proto. The cashtag in the
 * short message and the receipt name comes from the tender proto when present, otherwise from the
 * display details. No paper signature or tip is offered.
 */
package com.squareup.payment.tender

import com.squareup.glyph.GlyphTypeface
import com.squareup.log.fastcheckout.CheckoutInformationEvent
import com.squareup.payment.PaymentReceipt
import com.squareup.protos.client.bills.CashAppTender
import com.squareup.protos.client.bills.PushTender
import com.squareup.protos.client.bills.Tender
import com.squareup.util.Res

/**
 * Represents payment made with Square Cash, an authorized [PushTender].
 *
 * Display name is "Cash App (<Cash tag>)".
 */
class SquareCashTender(builder: Builder) : BasePushTender(builder) {
  /**
   * error() throws IllegalStateException while the constructor runs, so set both authCode and
   * displayDetails on the builder before build().
   */
  private val authCode: String =
      builder.authCode ?: error("Builder must have an auth code")

  val displayDetails: DisplayDetails =
      builder.displayDetails ?: error("Builder must have a display information")

  /** Builder for [SquareCashTender]. */
  class Builder(factory: TenderFactory) : BasePushTender.Builder(factory) {
    var authCode: String? = null

    var displayDetails: DisplayDetails? = null

    override fun build(): SquareCashTender {
      return SquareCashTender(this)
    }
  }

  /**
   * Display information for the tender
   */
  data class DisplayDetails(val cashTag: String, val buyerName: String?)

  override val tenderTypeForLogging: CheckoutInformationEvent.TenderType
    get() = CheckoutInformationEvent.TenderType.CASH_APP

  override fun captureAndCreateReceipt(receiptFactory: PaymentReceipt.Factory): PaymentReceipt {
    return receiptFactory.createTenderReceipt(null, null)
  }

  override val method: Tender.Method
    get() {
      // Nests the auth code as CashAppTender inside PushTender inside Method, and builds a new
      // proto on each read.
      return Tender.Method.Builder().push_tender(
          PushTender.Builder().cash_app_tender(
              CashAppTender.Builder().authorization_code(authCode).build()).build()).build()
    }

  private val cashTag: String
    get() {
      // If any link in the safe-call chain is null, this falls back to displayDetails.cashTag,
      // which the constructor has already checked is present.
      return tender?.method?.push_tender?.cash_app_tender?.read_only_cashtag
          ?: displayDetails.cashTag
    }

  override val isLocalTender: Boolean
    get() {
      return false
    }

  override val shortTenderMessage: String
    get() {
      return "Cash App ($cashTag)"
    }

  override fun getReceiptTenderName(res: Res?): String {
    return "Cash App ($cashTag)"
  }

  override val tenderTypeGlyph: GlyphTypeface.Glyph
    get() {
      return GlyphTypeface.Glyph.DOLLAR_BILL
    }

  override fun supportsPaperSigAndTip(): Boolean {
    return false
  }

  override val declinedMessage: String
    get() {
      return "Cash app tender declined"
    }
}
