package com.squareup.cardreader

import com.squareup.cardreaders.CardreaderIdentifier

/** Provides legacy [PaymentFeature] delegates for cardreaders. */
interface LegacyDelegateProvider {

  /**
   * Returns a delegate to handle the payments of the given [cardreaderIdentifier] or null if
   * there is none.
   */
  fun delegate(cardreaderIdentifier: CardreaderIdentifier): PaymentFeature?

}
