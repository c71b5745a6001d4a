/*
 * Provides the root workflow used when there is no overview layout. A stateless workflow nests the
 * LegacyScreens layers into containers: the body is innermost, then inner cards, sheet, outer
 * cards and dialog card, with the dialog outermost. layerIndex maps a key's layer annotation to a
 * number that rises with that nesting, from 0 for the body to 5 for dialogs.
 */
package com.squareup.container.inversion

import com.squareup.container.ContainerTreeKey
import com.squareup.container.layer.CardOverSheetScreen
import com.squareup.container.layer.CardScreen
import com.squareup.container.layer.DialogCardScreen
import com.squareup.container.layer.DialogScreen
import com.squareup.container.layer.FullSheet
import com.squareup.container.layer.Layers
import com.squareup.container.layer.WorkflowDialogScreen
import com.squareup.util.Objects
import shadow.com.squareup.workflow.Workflow
import shadow.com.squareup.workflow.stateless
import shadow.com.squareup.workflow.ui.backstack.toBackStackScreen
import shadow.com.squareup.workflow.ui.backstack.toBackStackScreenOrNull
import shadow.flow.path.Path
import shadow.mortar.MortarScope

object NoAppletsRootWorkflowProvider : RootWorkflowProvider {
  override val hasOverviewLayout: Boolean = false
  override val viewRegistry: MortarViewRegistry = MortarViewRegistry

  override fun buildRootWorkflow(
    workflowScope: MortarScope
  ): Workflow<LegacyScreens, Nothing, Any> = Workflow.stateless { screens: LegacyScreens ->
    val dialog = screens.dialogScreen
    val dialogCard = screens.dialogCardScreen
    // listOfNotNull turns a null back stack into an empty list, so the card and sheet containers
    // can be built with or without that layer.
    val outerCard = listOfNotNull(screens.outerCardScreens.toBackStackScreenOrNull())
    val sheet = listOfNotNull(screens.sheetScreens.toBackStackScreenOrNull())
    val innerCard = listOfNotNull(screens.innerCardScreens.toBackStackScreenOrNull())
    val body = screens.bodyScreens.toBackStackScreen()

    val bodyWithInnerCard = PosCardContainerScreen(body, innerCard)
    val bodyWithInnerSheet = PosSheetContainerScreen(bodyWithInnerCard, sheet)
    // The dialog card wraps the outer-card layer, and the dialog wraps that, so a dialog sits
    // above every other layer.
    MortarDialogContainerScreen.maybeOneDialog(
        MortarDialogContainerScreen.maybeOneDialog(
            PosCardContainerScreen(bodyWithInnerSheet, outerCard), dialogCard
        ),
        dialog
    )
  }

  /**
   * The first matching branch wins. For example, a key annotated with both CardScreen and
   * FullSheet returns 2.
   */
  override fun layerIndex(key: ContainerTreeKey): Int = when {
    Objects.isAnnotated(key, DialogScreen::class.java) ||
        Objects.isAnnotated(key, WorkflowDialogScreen::class.java) -> 5

    Objects.isAnnotated(key, DialogCardScreen::class.java) -> 4
    Objects.isAnnotated(key, CardOverSheetScreen::class.java) -> 3
    Objects.isAnnotated(key, FullSheet::class.java) -> 2
    Objects.isAnnotated(key, CardScreen::class.java) -> 1
    // Any other layer annotation has no slot in this nesting and fails here. Keys without a layer
    // annotation go to the body, at 0.
    Layers.hasLayerAnnotation(key as Path) -> throw IllegalStateException("$key is in unsupported layer.")
    else -> 0
  }
}
