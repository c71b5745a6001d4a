/*
 * Wraps the pay-cash child workflow, passing props through unchanged and returning its screen,
 * while translating the child's outputs into LegacyCashOutput. Canceled and CashTendered are
 * forwarded as the matching LegacyCashOutput. Entered amounts are never emitted as output; they
 * only update the seller-side X2 display. A lifecycle worker calls updateX2 with zero when it
 * starts, so the display begins by prompting for payment.
 */
package com.squareup.checkoutflow.legacycash

import com.squareup.checkoutflow.cash.PayCashOutput
import com.squareup.checkoutflow.cash.PayCashProps
import com.squareup.checkoutflow.cash.PayCashWorkflow
import com.squareup.comms.protos.common.TenderType
import com.squareup.payment.TenderInEdit
import com.squareup.payment.tender.BaseTender
import com.squareup.x2.MaybeX2SellerScreenRunner
import javax.inject.Inject
import shadow.com.squareup.workflow.LifecycleWorker
import shadow.com.squareup.workflow.RenderContext
import shadow.com.squareup.workflow.StatelessWorkflow
import shadow.com.squareup.workflow.Worker
import shadow.com.squareup.workflow.WorkflowAction
import shadow.com.squareup.workflow.action
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.runningWorker

internal class RealCashLegacyWorkflow @Inject constructor(
  val payCashWorkflow: PayCashWorkflow,
  val x2ScreenRunner: MaybeX2SellerScreenRunner,
  val tenderInEdit: TenderInEdit
) : StatelessWorkflow<PayCashProps, LegacyCashOutput, V2Screen>(), LegacyCashWorkflow {

  /**
   * Kept as one instance in a field, so each render hands runningWorker the same worker.
   */
  private val lifecycleWorker: Worker<Nothing> = object : LifecycleWorker() {
    override fun onStarted() {
      updateX2(amount = 0L)
    }
  }

  override fun render(
    props: PayCashProps,
    context: RenderContext
  ): V2Screen {
    context.runningWorker(lifecycleWorker)
    return context.renderChild(payCashWorkflow, props) { payCashResult ->
      when (payCashResult) {
        is PayCashOutput.AmountEntered -> handleAmountEntered(payCashResult)
        else -> forwardOutput(payCashResult)
      }
    }
  }

  /**
   * The AmountEntered branch is never reached from render, which routes that case to
   * handleAmountEntered, so it only throws if called directly with one.
   */
  @Suppress("EXHAUSTIVE_WHEN")
  private fun forwardOutput(
    payCashOutput: PayCashOutput
  ): WorkflowAction {
    return action {
      when (payCashOutput) {
        is PayCashOutput.Canceled -> setOutput(LegacyCashOutput.Canceled)
        is PayCashOutput.CashTendered -> setOutput(
          LegacyCashOutput.CashTendered(payCashOutput.tenderedAmount)
        )
        is PayCashOutput.AmountEntered -> throw IllegalStateException("Unknown PayCashResult $payCashOutput")
      }
    }
  }

  private fun handleAmountEntered(
    result: PayCashOutput.AmountEntered
  ): WorkflowAction {
    return action {
      // A null amountEntered leaves the display unchanged, and no output is emitted either way.
      result.amountEntered?.let {
        updateX2(it.amount)
      }
    }
  }

  /**
   * An amount above zero, such as 500, switches the display to configuring a cash tender. Zero or
   * less prompts for payment, using the amount and auto-gratuity of the tender being edited when
   * there is one.
   */
  private fun updateX2(amount: Long) {
    if (amount > 0L) {
      x2ScreenRunner.configuringTender(TenderType.CASH)
    } else {
      if (tenderInEdit.isEditingTender) {
        val builder: BaseTender.Builder = tenderInEdit.requireBaseTender()
        x2ScreenRunner.promptForPayment(builder.amount, builder.autoGratuityAmount)
      } else {
        x2ScreenRunner.promptForPayment()
      }
    }
  }
}
