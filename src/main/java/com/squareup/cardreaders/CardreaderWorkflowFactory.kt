/*
 * Builds a CardreaderWorkflow for one reader by joining shared injected dependencies with a
 * connection and a state logger made for that reader's identifier.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderMessenger
import javax.inject.Inject

internal class CardreaderWorkflowFactory @Inject constructor(
  private val readerMessenger: CardreaderMessenger,
  private val cardreaderConnectionFactory: CardreaderConnectionFactory,
  private val loggerFactory: StateLoggerFactory,
  private val lcrFactory: LcrFactory,
  private val readinessWorkflowFactory: ReaderReadinessFactory
) {
  /**
   * Each call makes a new connection and logger; the messenger and the other factories are shared
   * by every workflow built here.
   */
  fun create(
    identifier: CardreaderIdentifier,
    cardreaderInitParameters: CardreaderInitParameters
  ) = CardreaderWorkflow(
      cardreaderConnectionFactory.create(identifier),
      lcrFactory,
      cardreaderInitParameters,
      readinessWorkflowFactory,
      loggerFactory.create("CardreaderWorkflow", identifier),
      identifier,
      readerMessenger
  )
}
