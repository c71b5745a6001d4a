/*
 * Declares a launcher that shares an invoice URL, given the invoice's id pair, an optional email
 * and a UrlType. takeActivity and dropActivity attach and detach the host Activity.
 */
package com.squareup.url

import android.app.Activity
import com.squareup.protos.client.IdPair

interface InvoiceShareUrlLauncher {
  fun shareUrl(
    invoiceIdPair: IdPair,
    email: String?,
    urlType: UrlType
  )

  fun takeActivity(activity: Activity)
  fun dropActivity(activity: Activity)
  /**
   * Accepts and ignores activities, but any shareUrl call throws IllegalStateException, so it
   * suits only setups where sharing is never reached.
   */
  object NoOp : InvoiceShareUrlLauncher {
    override fun shareUrl(
      invoiceIdPair: IdPair,
      email: String?,
      urlType: UrlType
    ) {
      throw IllegalStateException("Not allowed to share invoice url.")
    }

    override fun takeActivity(activity: Activity) {}
    override fun dropActivity(activity: Activity) {}
  }
}
