/*
 * Drives emoney tenders on a bill payment: addTender promotes a tender from raw card data and then
 * authorizes it, and each authorization result is pushed to serverResponse. dropAndResetTender
 * removes the last added tender and replaces the shared tender in edit with a fresh emoney
 * builder, as resetTender does on its own.
 */
package com.squareup.checkoutflow.emoney.paymentprocessing

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.checkoutflow.emoney.EmoneyBrandUtil
import com.squareup.checkoutflow.selecttender.tenderoption.EmoneyBrand
import com.squareup.payment.BillPayment
import com.squareup.payment.TenderInEdit
import com.squareup.payment.tender.TenderFactory
import com.squareup.protos.client.bills.AddTendersResponse
import com.squareup.protos.client.bills.CardTender
import com.squareup.protos.common.Money
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Observable
import javax.inject.Inject
import shadow.okio.ByteString

/**
 * Adds emoney tenders to the bill payment and publishes the server's responses to their
 * authorization.
 */
class EmoneyAddTenderProcessor @Inject constructor(
  private val tenderFactory: TenderFactory,
  private val tenderInEdit: TenderInEdit
) {
  /**
   * A PublishRelay holds no value, so results emitted before anyone subscribes to serverResponse
   * are not seen later.
   */
  private val _serverResponse = PublishRelay.create<SuccessOrFailure<AddTendersResponse>>()

  val serverResponse: Observable<SuccessOrFailure<AddTendersResponse>>
    get() = _serverResponse

  /** Adds an emoney tender to the bill and authorizes the payment. */
  fun addTender(
    billPayment: BillPayment,
    cardData: ByteArray,
    amount: Money,
    brand: EmoneyBrand
  ) {
    // The promoted tender carries the card bytes, the amount, the server brand and the brand's
    // display name.
    billPayment.promoteEmoneyTender(
        convertCardData(cardData),
        amount,
        getServerEmoneyBrand(brand),
        EmoneyBrandUtil.getDisplayNameForBrand(brand)
    )

    authorizeTender(billPayment)
  }

  fun authorizeTender(billPayment: BillPayment) {
    // The response observable is taken before authorize() is called; each result it emits is then
    // forwarded to the relay.
    val responseObservable = billPayment.prepareToAuthorize()
    billPayment.authorize()
    responseObservable.subscribe { _serverResponse.accept(it) }
  }

  fun dropTender(billPayment: BillPayment) {
    billPayment.dropLastAddedTender(false)
  }

  fun resetTender(amount: Money) {
    val emoneyBuilder = tenderFactory.createEmoney()
    emoneyBuilder.setAmount(amount)
    tenderInEdit.editTender(emoneyBuilder)
  }

  /** Drops the last added emoney tender, if any, and resets the tender in edit. */
  fun dropAndResetTender(billPayment: BillPayment, amount: Money) {
    // If the bill has no last added tender, nothing happens, so the tender in edit is reset only
    // after an actual drop.
    if (billPayment.hasLastAddedTender()) {
      billPayment.dropLastAddedTender(false)
      val emoneyBuilder = tenderFactory.createEmoney()
      emoneyBuilder.setAmount(amount)
      tenderInEdit.editTender(emoneyBuilder)
    }
  }

  /**
   * Suica is matched by type, so any Suica instance maps to FELICA_TRANSPORTATION; Id and Quicpay
   * are matched by equality.
   */
  private fun getServerEmoneyBrand(brand: EmoneyBrand): CardTender.Card.FelicaBrand = when (brand) {
    is EmoneyBrand.Suica -> CardTender.Card.FelicaBrand.FELICA_TRANSPORTATION
    EmoneyBrand.Id -> CardTender.Card.FelicaBrand.FELICA_ID
    EmoneyBrand.Quicpay -> CardTender.Card.FelicaBrand.FELICA_QP
  }

  /**
   * Covers the whole array, from offset 0 for its full size.
   */
  private fun convertCardData(cardData: ByteArray): ByteString {
    return ByteString.of(cardData, 0, cardData.size)
  }
}
