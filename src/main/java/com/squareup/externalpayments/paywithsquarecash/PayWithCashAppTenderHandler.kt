package com.squareup.externalpayments.paywithsquarecash

/** Interface for handling Cash App payment tender option selected.  */
interface PayWithCashAppTenderHandler {
  /**
   * Receives the cash tag for the selected Cash App tender.
   */
  fun handle(cashTag: String)
}
