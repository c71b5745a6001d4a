/*
 * Builds a ReaderStatusWorkflow for one reader connection from the status gathered during
 * initialization. Its logger is tagged with the workflow name, reader identifier and connection
 * id, plus an extra false flag.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderConnectionId
import com.squareup.cardreader.SingleCardreaderMessenger
import javax.inject.Inject

/** Assembly helper.  */
class ReaderStatusWorkflowFactory @Inject constructor(
  private val loggerFactory: StateLoggerFactory
) {

  fun create(
    initialStatus: ReaderStatus,
    readerMessenger: SingleCardreaderMessenger,
    cardreaderId: CardreaderConnectionId,
    cardreaderIdentifier: CardreaderIdentifier,
  ): ReaderStatusWorkflow {
    val logger =
      loggerFactory.create("ReaderStatusWorkflow", cardreaderIdentifier, cardreaderId.id, false)
    return ReaderStatusWorkflow(initialStatus, readerMessenger, logger)
  }
}
