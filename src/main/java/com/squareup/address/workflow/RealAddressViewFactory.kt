/*
 * Assembles the address view factory from three bindings: AddressBodyScreen, whose layout follows
 * layoutType; ChooseStateDialogFactory; and AddressScreen, whose binding throws so callers must
 * unpack it into its components.
 */
package com.squareup.address.workflow

import com.squareup.sdk.reader.api.R
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.WorkflowViewFactory
import shadow.com.squareup.workflow.legacy.asLegacyScreenKey

/**
 * This contains all the workflow views specific to address package.
 */
class RealAddressViewFactory(
  private val layoutType: LayoutType
) : AbstractWorkflowViewFactory(
    bindLayout(
        AddressBodyScreen::class,
        when (layoutType) {
          LayoutType.Noho -> R.layout.workflow_address_layout_noho
          LayoutType.NohoWithLabels -> R.layout.workflow_address_layout_noho_with_labels
        }
    ) {
      // The runner receives the same layoutType, which keeps it matched with the layout picked
      // above.
      AddressLayoutRunner(it, layoutType)
    },
    ChooseStateDialogFactory,
    bindViewBuilder(AddressScreen::class.asLegacyScreenKey()) { _, _, _, _ ->
      throw IllegalStateException(
          "You should not bind AddressScreen directly, please unpack and use its components")
    }
), AddressViewFactory {

  // Injectable factory where each create call returns a new instance for the given layout type.
  class Factory @Inject constructor() : AddressViewFactory.Factory {
    override fun create(layoutType: LayoutType): WorkflowViewFactory {
      return RealAddressViewFactory(layoutType)
    }
  }
}
