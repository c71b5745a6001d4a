/*
 * Builds a ReaderStatusInitializationWorkflow for one reader connection. It gives the workflow a
 * logger tagged with the workflow name, reader identifier and connection id, and passes along the
 * status workflow factory that the workflow later uses to build its successor.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import javax.inject.Inject

/** Assembly helper.  */
class ReaderStatusInitializationWorkflowFactory @Inject constructor(
  private val loggerFactory: StateLoggerFactory,
  private val statusWorkflowFactory: ReaderStatusWorkflowFactory
) {

  fun create(
    readerMessenger: SingleCardreaderMessenger,
    cardreaderId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier,
  ): ReaderStatusInitializationWorkflow {
    val logger =
      loggerFactory.create("ReaderStatusInitializationWorkflow", cardreaderIdentifier, cardreaderId.id)
    return ReaderStatusInitializationWorkflow(readerMessenger, statusWorkflowFactory, logger, cardreaderId, cardreaderIdentifier)
  }
}
