/*
 * Builds an AudioBackendWorkflow for one reader connection, using the BackendFactory contract.
 * Shared collaborators are injected once into the factory, while per-reader values arrive through
 * create.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.squarewave.library.SquarewaveLibraryFactory
import javax.inject.Inject

class AudioBackendWorkflowFactory @Inject constructor(
  private val squarewaveLibraryFactory: SquarewaveLibraryFactory,
  private val loggerFactory: StateLoggerFactory,
  private val lifecycleListener: CardreadersLifecycleListener
) : BackendFactory {
  /**
   * Each call returns a new workflow whose logger is tagged "AudioBackendWorkflow" and scoped to
   * this reader's identifier and connection id.
   */
  override fun create(
    readerMessenger: SingleCardreaderMessenger,
    cardreaderConnectionId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier
  ): BackendWorkflow = AudioBackendWorkflow(
      readerMessenger,
      cardreaderConnectionId,
      squarewaveLibraryFactory,
      loggerFactory.create(
          tag = "AudioBackendWorkflow",
          cardreaderIdentifier = cardreaderIdentifier,
          cardreaderId = cardreaderConnectionId.id
      ),
      lifecycleListener
  )
}
