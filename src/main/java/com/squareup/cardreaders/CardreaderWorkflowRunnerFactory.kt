/*
 * Creates a CardreaderWorkflowRunner for one reader, run in the given coroutine context with the
 * given init parameters.
 */
package com.squareup.cardreaders

import kotlin.coroutines.CoroutineContext

internal interface CardreaderWorkflowRunnerFactory {
  fun create(
    identifier: CardreaderIdentifier,
    context: CoroutineContext,
    cardreaderInitParameters: CardreaderInitParameters
  ): CardreaderWorkflowRunner
}
