/*
 * Input for the signature child: current signature flag and buyer locale.
 */
package com.squareup.ui.buyer.signature

import java.util.Locale

data class SignatureProps(
  val hasSignature: Boolean,
  val buyerLocale: Locale
)
