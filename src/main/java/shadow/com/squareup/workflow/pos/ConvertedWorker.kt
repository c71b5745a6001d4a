/*
 * Adapts a legacy worker to the workflow1 Worker interface; two workers count as the same work
 * only when both are wrappers whose wrapped workers match.
 */
package shadow.com.squareup.workflow.pos

import kotlinx.coroutines.flow.Flow
import shadow.com.squareup.workflow1.Worker
import shadow.com.squareup.workflow.Worker as Worker0

private class ConvertedWorker<T>(private val worker0: Worker0<T>) : Worker<T> {
  override fun run(): Flow<T> = worker0.run()

  override fun doesSameWorkAs(otherWorker: Worker<*>): Boolean =
    otherWorker is ConvertedWorker<*> && worker0.doesSameWorkAs(otherWorker.worker0)
}
