/*
 * Shows the card-present refund as a card over a sheet and starts its refund workflow with the
 * stored props when its scope is registered.
 */
package com.squareup.refund

import android.annotation.SuppressLint

import com.squareup.container.BootstrapTreeKey
import com.squareup.container.layer.CardOverSheetScreen
import com.squareup.ui.main.RegisterTreeKey

import shadow.mortar.MortarScope

@CardOverSheetScreen
@SuppressLint("ParcelCreator")
class CardPresentRefundBootstrapScreen(
  private val props: CardPresentRefundProps,
  private val parentScope: RegisterTreeKey,
  private val idempotenceId: String
) : BootstrapTreeKey() {
  /**
   * The parent workflow scope is keyed by both the register parent key and the idempotence id.
   */
  override fun getParentKey(): CardPresentRefundWorkflowScope {
    return CardPresentRefundWorkflowScope(
        parentScope, idempotenceId)
  }

  public override fun doRegister(scope: MortarScope) {
    CardPresentRefundWorkflowRunner.get(scope).startWorkflow(props)
  }
}
