/*
 * Wraps a workflow1 host for code expecting the older host interface, converting each rendering
 * and snapshot and forwarding outputs and cancellation.
 */
package com.squareup.container

import io.reactivex.Flowable
import io.reactivex.Observable
import shadow.com.squareup.workflow.RenderingAndSnapshot
import shadow.com.squareup.workflow.Snapshot
import shadow.com.squareup.workflow.rx2.RxWorkflow1Host
import shadow.com.squareup.workflow.rx2.RxWorkflowHost

/** Adapts a workflow1 host to the older [RxWorkflowHost] interface. */
private fun <O, R> RxWorkflow1Host<out O, R>.asRxWorkflow0Host() : RxWorkflowHost<O, R> {
  // Captured because inside the anonymous object `this` refers to the object itself.
  val workflow1Host = this
  return object : RxWorkflowHost<O, R> {
    /**
     * Mapped once at construction, while outputs is re-read from the wrapped host on each access.
     */
    override val renderingsAndSnapshots:
      Observable<out RenderingAndSnapshot<R>> = workflow1Host.renderingsAndSnapshots.map {
      RenderingAndSnapshot(
          it.rendering,
          Snapshot.of { it.snapshot.toByteString() }
      )
    }
    override val outputs: Flowable<out O>
      get() = workflow1Host.outputs

    override fun cancel() = workflow1Host.cancel()
  }
}
