/*
 * Backend for internal features: it asks the reader to create internal features, reports Ready at
 * once, and answers each RPC callback from the reader by telling it to process that callback. It
 * holds no state and renders nothing.
 */
package com.squareup.cardreaders

import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.SingleCardreaderMessenger

import io.reactivex.Single

import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.rx2.asWorker

class InternalBackendWorkflow(
  private val readerMessenger: SingleCardreaderMessenger
) : StatelessWorkflow<Unit, BackendOutput, Unit>(), BackendWorkflow {
  override fun featureCreationMessage(): ReaderMessage.ReaderInput.Lifecycle.CreateFeatures =
    ReaderMessage.ReaderInput.Lifecycle.CreateFeatures.CreateInternalFeatures

  override fun render(props: Unit, context: RenderContext<Nothing, BackendOutput>) {
    // Reports ready right away.
    context.runningWorker(Single.just(Unit).asWorker()) {
      action {
        setOutput(BackendOutput.Ready)
      }
    }

    // Processes every received RPC callback.
    context.runningWorker(
      readerMessenger.responses
        .ofType(ReaderMessage.ReaderOutput.CardReaderFeatureOutput.OnRpcCallbackRecvd::class.java)
        .asWorker()
    ) {
      // One ProcessRpcCallback is sent for each OnRpcCallbackRecvd, and the callback's contents
      // are not read.
      readerMessenger.send(ReaderMessage.ReaderInput.CardReaderFeatureMessage.ProcessRpcCallback)
      WorkflowAction.noAction()
    }
  }
}
