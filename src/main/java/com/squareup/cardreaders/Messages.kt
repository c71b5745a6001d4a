/*
 * Bundles a reader's payment-feature output stream with that reader. equals and hashCode compare
 * only the class, so any two Messages instances are equal whatever their fields.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardReader
import com.squareup.cardreader.ReaderMessage
import io.reactivex.Observable

class Messages(
  val messages: Observable<ReaderMessage.ReaderOutput.PaymentFeatureOutput>,
  val cardreader: CardReader
) {

  override fun equals(other: Any?): Boolean = javaClass == other?.javaClass

  override fun hashCode(): Int = javaClass.hashCode()
}
