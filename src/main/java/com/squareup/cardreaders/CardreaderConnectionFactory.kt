package com.squareup.cardreaders

import kotlin.Unit
import shadow.com.squareup.workflow.Workflow

/**
 * The workflow takes the identifier as input and emits connection statuses.
 */
interface CardreaderConnectionFactory {
  /**
   * Create a workflow which will establish a connection to the given
   * [CardreaderIdentifier].
   */
  fun create(
    cardreaderIdentifier: CardreaderIdentifier
  ): Workflow<CardreaderIdentifier, CardreaderConnectionStatus, Unit>
}
