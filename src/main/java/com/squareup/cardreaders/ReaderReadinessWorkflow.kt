/*
 * Merges a reader's secure session readiness and firmware update readiness into one Readiness
 * value on each render, rendering each child only when it is needed.
 */
package com.squareup.cardreaders

import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.WorkflowAction

class ReaderReadinessWorkflow(
  private val firmwareUpdateWorkflow: FirmwareUpdateWorkflow,
  private val secureSessionWorkflow: SecureSessionWorkflow,
  private val features: CardreaderFeatures,
  private val logger: StateLogger
) : StatelessWorkflow<ReaderReadinessInput, Unit, Readiness>() {
  override fun render(
    props: ReaderReadinessInput,
    context: RenderContext<Nothing, Unit>
  ): Readiness {
    // Readers whose features need no secure session count as Ready without starting the child.
    // Child outputs are dropped by the no-op handler.
    val secureSessionReadiness = if (features.needsSecureSession) {
      context.renderChild(
          child = secureSessionWorkflow,
          input = Unit,
          handler = { WorkflowAction.noAction() }
      )
    } else {
      SecureSessionReadiness.Ready
    }

    // R4 readers skip the firmware child and report NotUpdating. Other reader types pass their
    // props through to the child.
    val firmwareUpdateReadiness = when (props.cardreaderType) {
      CardreaderType.R4 -> FirmwareUpdateReadiness.NotUpdating
      else -> {
        context.renderChild(
            child = firmwareUpdateWorkflow,
            input = props,
            handler = { WorkflowAction.noAction() }
        )
      }
    }

    // Firmware NotReady is checked before secure session NotReady, so if both block, the result is
    // FirmwareUpdateNotReady. Any Ready result carries the firmware readiness.
    val readiness = when {
      firmwareUpdateReadiness is FirmwareUpdateReadiness.NotReady -> {
        Readiness.NotReady.FirmwareUpdateNotReady(firmwareUpdateReadiness)
      }
      secureSessionReadiness is SecureSessionReadiness.NotReady -> {
        Readiness.NotReady.SecureSessionNotReady(secureSessionReadiness)
      }
      // A non-blocking firmware update does not keep the reader from being ready.
      firmwareUpdateReadiness is FirmwareUpdateReadiness.UpdatingNonBlocking -> Readiness.Ready(firmwareUpdateReadiness)
      else -> Readiness.Ready(firmwareUpdateReadiness)
    }
    logger.onRendered(readiness)
    return readiness
  }
}
