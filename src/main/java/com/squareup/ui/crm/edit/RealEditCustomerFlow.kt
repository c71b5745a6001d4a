/*
 * Starts the edit customer flow and carries its outcome back. getFirstScreen packs its arguments
 * into EditCustomerProps and returns a bootstrap screen holding this flow object; results passed
 * to emitResult reach subscribers of results() through one shared relay.
 */
package com.squareup.ui.crm.edit

import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.container.ContainerTreeKey
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.SingleIn
import com.squareup.protos.client.rolodex.Contact
import com.squareup.ui.crm.flow.CrmScopeType
import com.squareup.ui.main.RegisterTreeKey
import com.squareup.updatecustomerapi.UpdateCustomerFlow
import io.reactivex.Observable
import java.util.UUID
import javax.inject.Inject

@SingleIn(ActivityScope::class)
class RealEditCustomerFlow @Inject constructor() : UpdateCustomerFlow {

  override fun getFirstScreen(
    parentKey: RegisterTreeKey,
    updateCustomerResultKey: UpdateCustomerFlow.UpdateCustomerResultKey,
    type: UpdateCustomerFlow.Type,
    contactValidationType: UpdateCustomerFlow.ContactValidationType,
    crmScopeType: CrmScopeType?,
    baseContact: Contact
  ): ContainerTreeKey {
    // Each call gets its own random UUID in the props.
    val bootstrapInput = EditCustomerProps(
        crmScopeType, type, contactValidationType, baseContact, updateCustomerResultKey, UUID.randomUUID())

    return EditCustomerBootstrapScreen(parentKey, bootstrapInput, this)
  }

  /**
   * PublishRelay replays nothing, so only subscribers present when emitResult runs receive a
   * result.
   */
  private val results = PublishRelay.create<UpdateCustomerFlow.Result>()

  override fun results(): Observable<UpdateCustomerFlow.Result> = results

  override fun emitResult(result: UpdateCustomerFlow.Result) {
    results.accept(result)
  }
}
