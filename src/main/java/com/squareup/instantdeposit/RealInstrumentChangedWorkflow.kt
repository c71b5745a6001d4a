/*
 * Shows one card-layer screen about a changed instrument and logs that it was shown. Each of the
 * three button callbacks logs its own analytics event and then emits the matching output to the
 * parent. The workflow keeps no state, so every render rebuilds the callbacks from the current
 * props.
 */
package com.squareup.instantdeposit

import com.squareup.container.PosLayering
import com.squareup.container.toPosLayer
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.asLegacyScreen
import shadow.com.squareup.workflow.runningWorker
import javax.inject.Inject

class RealInstrumentChangedWorkflow @Inject constructor(
  private val analytics: InstantDepositAnalytics
) : StatelessWorkflow<InstrumentChangedProps, InstrumentChangedOutput, Map<PosLayering, Screen<*, *>>>(),
    InstrumentChangedWorkflow {

  override fun render(
    props: InstrumentChangedProps,
    context: RenderContext<Nothing, InstrumentChangedOutput>
  ): Map<PosLayering, Screen<*, *>> {
    // The impression log runs as a side-effect worker rather than directly in render, because
    // render may be called many times and must not perform side effects itself.
    context.runningWorker(Worker.createSideEffect { analytics.logBalanceAppletInstrumentChanged() })

    fun emitOutput(output: InstrumentChangedOutput) {
      // The action only sets the output and changes no state, so it just hands the user's choice
      // up to the parent.
      context.actionSink.send(action { setOutput(output) })
    }

    val onCancel = {
      analytics.logBalanceAppletInstrumentChangedCancel()
      emitOutput(InstrumentChangedOutput.Cancel)
    }

    val onContinue = {
      analytics.logBalanceAppletInstrumentChangedContinue()
      emitOutput(InstrumentChangedOutput.Continue)
    }

    val onLinkADifferentAccount = {
      analytics.logBalanceAppletInstrumentChangedLinkADifferentAccount()
      emitOutput(InstrumentChangedOutput.LinkADifferentAccount)
    }

    // The returned map has a single entry, the screen on the card layer.
    return InstrumentChangedScreen(
        props,
        onCancel,
        onContinue,
        onLinkADifferentAccount
    ).asLegacyScreen().toPosLayer(PosLayering.CARD)
  }
}
