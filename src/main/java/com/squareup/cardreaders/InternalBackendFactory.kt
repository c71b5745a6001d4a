/*
 * Builds an InternalBackendWorkflow from the messenger alone; the connection id and identifier go
 * unused.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger

class InternalBackendFactory : BackendFactory {
  override fun create(
    readerMessenger: SingleCardreaderMessenger,
    cardreaderConnectionId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier,
  ): BackendWorkflow {
    return InternalBackendWorkflow(readerMessenger)
  }
}
