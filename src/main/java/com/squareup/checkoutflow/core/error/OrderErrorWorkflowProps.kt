/*
 * Holds the inputs for the order-error workflow: the tendered amount, tip and gratuity settings
 * used for buyer action-bar text, plus glyph texts, the buyer locale and the optional error
 * action.
 */
package com.squareup.checkoutflow.core.error

import com.squareup.CountryCode
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel
import java.util.Locale

data class OrderErrorWorkflowProps(
  val tenderedAmount: Money,
  val tipSelection: PaymentTypeInfo.PaymentInfo.TipSelection,
  val autoGratuity: PaymentTypeInfo.PaymentInfo.AutoGratuity,
  val countryCode: CountryCode,
  val glyphTitle: TextModel<String>,
  val glyphMessage: TextModel<String>,
  val buyerLocale: Locale,
  val action: ErrorAction
)
