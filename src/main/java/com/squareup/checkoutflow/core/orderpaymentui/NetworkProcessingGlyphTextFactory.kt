/*
 * Declares the text for the processing glyph: one optional message plus processing and complete
 * titles, each split between the authorizing and capturing steps. Every text is built from the
 * same order payment props.
 */
package com.squareup.checkoutflow.core.orderpaymentui

import com.squareup.checkoutflow.core.orderpayment.OrderPaymentProps
import com.squareup.ui.resources.TextModel

/**
 * Creates the glyph TextModels shown while an order payment is processed.
 */
interface NetworkProcessingGlyphTextFactory {
  fun createGlyphMessage(props: OrderPaymentProps): TextModel<CharSequence>?
  fun createGlyphProcessingTitleForAuthorizing(props: OrderPaymentProps): TextModel<CharSequence>
  fun createGlyphProcessingTitleForCapturing(props: OrderPaymentProps): TextModel<CharSequence>
  fun createGlyphCompleteTitleForAuthorizing(props: OrderPaymentProps): TextModel<CharSequence>
  fun createGlyphCompleteTitleForCapturing(props: OrderPaymentProps): TextModel<CharSequence>
}
