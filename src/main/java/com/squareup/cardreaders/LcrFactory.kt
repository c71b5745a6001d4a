/*
 * Builds an LcrFeatureWorkflow for one reader connection by creating its backend, logger and
 * status and initialization sub-workflows, all tied to the same messenger, connection id and
 * identifier. The injected factories and tamper service are held by this class and reused by every
 * create call.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.server.DamagedReaderService
import javax.inject.Inject

class LcrFactory @Inject constructor(
  private val loggerFactory: StateLoggerFactory,
  private val readerStatusInitWorkflowFactory: ReaderStatusInitializationWorkflowFactory,
  private val tamperService: DamagedReaderService,
) {

  fun create(
    cardreaderId: CardreaderConnectionId,
    initParameters: CardreaderInitParameters,
    backendFactory: BackendFactory,
    cardreaderIdentifier: CardreaderIdentifier,
    messenger: SingleCardreaderMessenger
  ): LcrFeatureWorkflow {
    val backend = backendFactory.create(
      messenger,
      cardreaderId,
      cardreaderIdentifier
    )

    // Each logger is tagged with a workflow name plus the identifier and connection id, so the
    // feature and initialization workflows log under separate names.
    val logger = loggerFactory.create(
      "LcrFeatureWorkflow",
      cardreaderIdentifier,
      cardreaderId.id
    )

    val statusInitWorkflow = readerStatusInitWorkflowFactory
      .create(messenger, cardreaderId, cardreaderIdentifier)

    val initWorkflow = LcrInitializationWorkflow(
      messenger,
      initParameters,
      tamperService,
      loggerFactory.create(
        "LcrInitializationWorkflow",
        cardreaderIdentifier,
        cardreaderId.id
      )
    )

    return LcrFeatureWorkflow(
      messenger,
      backend,
      logger,
      initWorkflow,
      statusInitWorkflow
    )
  }
}
