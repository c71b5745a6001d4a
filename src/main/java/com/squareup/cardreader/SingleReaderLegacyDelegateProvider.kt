/*
 * Declares a single-method source for an optional PaymentFeature delegate, which may be null.
 */
package com.squareup.cardreader

interface SingleReaderLegacyDelegateProvider {
  fun delegate(): PaymentFeature?
}
