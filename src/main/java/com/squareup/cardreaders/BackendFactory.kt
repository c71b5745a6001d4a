/*
 * Builds a BackendWorkflow for one reader from its messenger, connection id and identifier.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger

/** Constructs instances of [BackendWorkflow]. */
interface BackendFactory {
  fun create(
    readerMessenger: SingleCardreaderMessenger,
    cardreaderConnectionId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier
  ): BackendWorkflow
}
