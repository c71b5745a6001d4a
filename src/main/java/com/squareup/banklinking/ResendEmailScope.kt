/*
 * Mortar scope key nested under the given register key that hosts the resend-email workflow
 * runner. buildScope gets the runner from the parent scope's ParentComponent. It then registers
 * the runner's services on the builder made by the superclass, so they are available inside this
 * scope.
 */
package com.squareup.banklinking

import com.squareup.dagger.Components
import com.squareup.ui.main.RegisterTreeKey
import kotlinx.android.parcel.Parcelize
import shadow.mortar.MortarScope

@Parcelize
class ResendEmailScope(private val parentRegisterKey: RegisterTreeKey) : RegisterTreeKey() {

  interface ParentComponent {
    fun resendEmailWorkflowRunner(): ResendEmailWorkflowRunner
  }

  override fun getParentKey(): Any = parentRegisterKey

  override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
    val resendEmailWorkflowRunner = Components.component(
        parentScope,
        ParentComponent::class.java
    ).resendEmailWorkflowRunner()

    val scopeBuilder = super.buildScope(parentScope)
    resendEmailWorkflowRunner.registerServices(scopeBuilder)
    return scopeBuilder
  }
}
