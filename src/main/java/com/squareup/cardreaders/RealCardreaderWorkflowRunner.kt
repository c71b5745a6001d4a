/*
 * Turns a hosted card reader workflow's renderings into a stream of Cardreader values that skips
 * repeats, and stops the workflow by cancelling its host.
 */
package com.squareup.cardreaders

import io.reactivex.Observable
import kotlin.Unit
import shadow.com.squareup.workflow.rx2.RxWorkflowHost

internal class RealCardreaderWorkflowRunner(
  private val workflowHost: RxWorkflowHost<Unit, Cardreader>
) : CardreaderWorkflowRunner {
  override val cardreader: Observable<Cardreader> =
    workflowHost.renderingsAndSnapshots
        .map { it.rendering }
        .distinctUntilChanged()

  override fun stop() {
    workflowHost.cancel()
  }
}
