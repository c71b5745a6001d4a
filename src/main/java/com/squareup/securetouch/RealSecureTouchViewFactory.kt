/*
 * Builds the view factory for the secure touch screens by combining a separately supplied
 * accessibility view factory with three local bindings from screen keys to views. The keypad
 * container and mode selection layouts are inflated and handed to their coordinator factories,
 * while the accessible keypad prompt is shown as a dialog. Both factories are given to the
 * compound factory, so a screen key can be resolved by either.
 */
package com.squareup.securetouch

import com.squareup.sdk.reader.api.R
import javax.inject.Inject
import shadow.com.squareup.workflow.AbstractWorkflowViewFactory
import shadow.com.squareup.workflow.CompoundWorkflowViewFactory

/**
 * The empty object body subclasses AbstractWorkflowViewFactory so that its bindings can be passed
 * inline to the compound constructor.
 */
class RealSecureTouchViewFactory @Inject constructor(
  secureTouchKeypadFactory: SecureTouchCoordinator.Factory,
  enableAccessibleKeypadDialogFactory: EnableAccessibleKeypadDialogFactory.Factory,
  secureTouchModeSelectionCoordinatorFactory: SecureTouchModeSelectionCoordinator.Factory,
  secureTouchAccessibilityViewFactory: CompoundWorkflowViewFactory
) : CompoundWorkflowViewFactory(
    secureTouchAccessibilityViewFactory,
    object : AbstractWorkflowViewFactory(
        AbstractWorkflowViewFactory.bindLayout(
            key = SecureTouchScreen.KEY,
            layoutId = R.layout.keypad_view_container,
            createView = secureTouchKeypadFactory::create
        ),
        AbstractWorkflowViewFactory.bindLayout(
            key = SecureTouchModeSelectionScreen.KEY,
            layoutId = R.layout.keypad_mode_selection,
            createView = secureTouchModeSelectionCoordinatorFactory::create
        ),
        AbstractWorkflowViewFactory.bindDialog(
            key = EnableAccessibleKeypadDialogScreen.KEY,
            createDialog = enableAccessibleKeypadDialogFactory::create
        )
    ) {}
), SecureTouchViewFactory
