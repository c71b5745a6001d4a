/*
 * Mortar scope key for the edit-customer flow, nested under the parent key it is given.
 */
package com.squareup.ui.crm.edit

import android.os.Parcelable
import com.squareup.dagger.Components
import com.squareup.ui.main.RegisterTreeKey
import kotlinx.android.parcel.Parcelize
import shadow.mortar.MortarScope

@Parcelize
class EditCustomerScope(private val parentKey: RegisterTreeKey) : RegisterTreeKey(), Parcelable {
  interface ParentComponent {
    fun editCustomerWorkflowRunner(): EditCustomerWorkflowRunner
  }

  override fun getParentKey(): Any {
    return parentKey
  }

  /**
   * Fetches the runner from the parent's Dagger component and has it register its services on this
   * scope's builder, making them available inside the scope.
   */
  override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
    val editCustomerWorkflowRunner =
      Components.component(parentScope, ParentComponent::class.java).editCustomerWorkflowRunner()
    val scopeBuilder = super.buildScope(parentScope)

    editCustomerWorkflowRunner.registerServices(scopeBuilder)
    return scopeBuilder
  }
}
