/*
 * Bootstraps the edit-customer workflow inside an EditCustomerScope and turns each workflow output
 * into an UpdateCustomerFlow result tagged with the props' type and result key.
 */
package com.squareup.ui.crm.edit

import android.annotation.SuppressLint
import com.squareup.container.BlockingBootstrapTreeKey
import com.squareup.ui.buyer.PaymentExempt
import com.squareup.ui.main.RegisterTreeKey
import com.squareup.updatecustomerapi.UpdateCustomerFlow
import shadow.mortar.MortarScope

/** Launches [EditCustomerWorkflow] with [props]. */
class EditCustomerBootstrapScreen(
  parentKey: RegisterTreeKey,
  private val props: EditCustomerProps,
  private val updateCustomerFlow: UpdateCustomerFlow
) : BlockingBootstrapTreeKey(), PaymentExempt {
  /**
   * Wrapping the parent key places this screen under the edit-customer scope, whose buildScope
   * registers the runner's services.
   */
  private val parentScope = EditCustomerScope(parentKey)

  override fun getParentKey(): Any {
    return parentScope
  }

  @SuppressLint("CheckResult")
  override fun doRegister(scope: MortarScope) {
    val runner = EditCustomerWorkflowRunner.get(scope)
    // Subscribed before start(props) so the runner's outputs already have a listener; a save
    // passes the edited contact, a cancel passes null.
    runner.onResult()
        .map { result: EditCustomerOutput ->
          when (result) {
            is EditCustomerOutput.EditCustomerSaved ->
              UpdateCustomerFlow.Result(
                  props.type,
                  result.contact,
                  props.updateCustomerResultKey,
                  { })

            is EditCustomerOutput.EditCustomerCanceled ->
              UpdateCustomerFlow.Result(
                  props.type,
                  null,
                  props.updateCustomerResultKey,
                  { })
          }
        }
        .subscribe(updateCustomerFlow::sendResult)
    runner.start(props)
  }
}
