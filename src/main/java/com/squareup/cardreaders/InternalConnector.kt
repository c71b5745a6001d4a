/*
 * A stateless workflow that reports any reader as connected, with an empty byte array and a new
 * InternalBackendFactory, without reading its props or doing a handshake.
 */
package com.squareup.cardreaders

import io.reactivex.Single
import kotlinx.coroutines.rx2.await
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.runningWorker

class InternalConnector :
  StatelessWorkflow<CardreaderIdentifier, CardreaderConnectionStatus, Unit>() {
  override fun render(
    props: CardreaderIdentifier,
    context: RenderContext<Nothing, CardreaderConnectionStatus>
  ) {
    // Single.just emits Unit at once, so the worker finishes on its first run and the output
    // follows right away.
    val single = Single.just(Unit)
    // Connects immediately once the single emits.
    context.runningWorker(
      Worker.from { single.await() }
    ) {
      action {
        setOutput(
          CardreaderConnectionStatus.Connected(
            byteArrayOf(),
            InternalBackendFactory()
          )
        )
      }
    }
  }
}
