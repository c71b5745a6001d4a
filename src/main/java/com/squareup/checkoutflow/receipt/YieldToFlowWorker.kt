package com.squareup.checkoutflow.receipt

import com.squareup.thread.Main
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.yield
import shadow.com.squareup.workflow.Worker

/**
 * A [Worker] that yields once on the main dispatcher and then emits [Unit].
 */
class YieldToFlowWorker @Inject constructor(
  @Main private val mainDispatcher: CoroutineDispatcher
) : Worker<Unit> {

  override fun run(): Flow<Unit> = flow {
    // Suspends once on the main dispatcher, giving other coroutines waiting there a chance to run
    // before Unit is emitted.
    yield()
    emit(Unit)
  }.flowOn(mainDispatcher)

  override fun toString(): String = "YieldToFlowWorker"
}
