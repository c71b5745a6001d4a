/*
 * Builds a Mortar scope under the register tree and registers the card present refund workflow
 * runner's services in it, taking the runner from the parent scope's component.
 */
package com.squareup.refund

import com.squareup.container.ContainerTreeKey
import com.squareup.container.MaybePersistent
import com.squareup.dagger.Components
import com.squareup.ui.main.RegisterTreeKey
import shadow.mortar.MortarScope

/**
 * A nested scope that registers the services of the card present refund workflow runner.
 */
class CardPresentRefundWorkflowScope(
  private val parentScope: RegisterTreeKey,
  private val idempotenceId: String
) : ContainerTreeKey(), MaybePersistent {

  override val parentKey: RegisterTreeKey
    get() = parentScope

  override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
    val mortarScopeBuilder = super.buildScope(parentScope)

    // The services go onto the builder before it is returned, so they exist as soon as the scope
    // is built.
    Components.component(parentScope, ParentComponent::class.java)
      .cardPresentRefundWorkflowRunner()
      .registerServices(mortarScopeBuilder)
    return mortarScopeBuilder
  }

  /**
   * Appending the idempotence id gives each refund its own scope name, for example "<parent
   * name>-abc".
   */
  override fun getName(): String = "${super.getName()}-$idempotenceId"

  interface ParentComponent {
    fun cardPresentRefundWorkflowRunner(): CardPresentRefundWorkflowRunner
  }
}
