/*
 * Input for the network processing screen: the current processing state together with the data
 * needed to draw it. The star projection lets one props type carry a state for any response type.
 * Amounts, tip and gratuity details, country, buyer locale and texts are grouped in
 * NetworkProcessingScreenData.
 */
package com.squareup.checkoutflow.core.networkprocessingui

import com.squareup.CountryCode
import com.squareup.checkoutflow.core.networkprocessing.NetworkProcessingState
import com.squareup.checkoutflow.datamodels.PaymentTypeInfo
import com.squareup.protos.common.Money
import com.squareup.ui.resources.TextModel
import java.util.Locale

public data class NetworkProcessingScreenProps(
  val networkProcessingData: NetworkProcessingState<*>,
  val networkProcessingScreenData: NetworkProcessingScreenData
) {

  /** Data needed to render the network processing screen for the [NetworkProcessingState] */
  public data class NetworkProcessingScreenData(
    val tenderedAmount: Money,
    val tipSelection: PaymentTypeInfo.PaymentInfo.TipSelection,
    val autoGratuity: PaymentTypeInfo.PaymentInfo.AutoGratuity,
    val countryCode: CountryCode,
    val buyerLocale: Locale,
    val processingText: GlyphText,
    val completeText: GlyphText
  ) {
    /**
     * The title is required, but the message is nullable, so each text may show a title alone.
     */
    public data class GlyphText(val title: TextModel<CharSequence>, val message: TextModel<CharSequence>?)
  }
}
