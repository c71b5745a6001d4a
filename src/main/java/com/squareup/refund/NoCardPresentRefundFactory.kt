/*
 * Provides an injectable CardPresentRefundFactory whose methods all come from
 * Objects.allMethodsThrowUnsupportedOperation.
 */
package com.squareup.refund

import com.squareup.util.Objects
import javax.inject.Inject

class NoCardPresentRefundFactory @Inject constructor()
  : CardPresentRefundFactory by Objects.allMethodsThrowUnsupportedOperation(
    CardPresentRefundFactory::class.java, null
)
