/*
 * Mortar scope key that, while building its scope, gets the workflow runner from the parent
 * scope's component and registers it on the new scope's builder. The stored parent key places this
 * scope in the tree.
 */
package com.squareup.banklinking

import com.squareup.dagger.Components
import com.squareup.ui.main.RegisterTreeKey
import kotlinx.android.parcel.Parcelize
import shadow.mortar.MortarScope

@Parcelize
internal class CancelVerificationScope(
  private val parentKey: RegisterTreeKey
) : RegisterTreeKey() {

  override fun getParentKey(): Any = parentKey

  override fun buildScope(parentScope: MortarScope): MortarScope.Builder {
    val runner: CancelVerificationWorkflowRunner =
      Components.component(parentScope, ParentComponent::class.java).cancelVerificationWorkflowRunner()

    return super.buildScope(parentScope).also {
      runner.registerServices(it)
    }
  }

  /**
   * The parent scope's component is looked up as this type to supply the runner.
   */
  interface ParentComponent {
    fun cancelVerificationWorkflowRunner(): CancelVerificationWorkflowRunner
  }
}
