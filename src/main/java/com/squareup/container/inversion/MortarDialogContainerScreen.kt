/*
 * Bundles a base screen with up to three optional dialog screens, one for each dialog layer. init
 * checks that each non-null dialog's key carries its layer's annotation. maybeOneDialog places a
 * single dialog into the slot that matches its annotation.
 */
package com.squareup.container.inversion

import com.squareup.container.layer.DialogCardScreen
import com.squareup.container.layer.DialogScreen
import com.squareup.container.layer.WorkflowDialogScreen
import com.squareup.util.Objects

/**
 * The corresponding screen for [MortarDialogContainer].
 *
 * Each non-null dialog screen must have a key annotated for its layer.
 */
data class MortarDialogContainerScreen<B>(
  val baseScreen: B,
  val dialogCardScreen: MortarDialogScreen? = null,
  val dialogScreen: MortarDialogScreen? = null,
  val workflowDialogScreen: MortarDialogScreen? = null
) {
  /**
   * require throws IllegalArgumentException when a slot holds a screen whose key lacks that slot's
   * annotation.
   */
  init {
    require(dialogCardScreen == null || Objects.isAnnotated(dialogCardScreen.key, DialogCardScreen::class.java))
    require(dialogScreen == null || Objects.isAnnotated(dialogScreen.key, DialogScreen::class.java))
    require(workflowDialogScreen == null || Objects.isAnnotated(workflowDialogScreen.key, WorkflowDialogScreen::class.java))
  }

  companion object {
    fun <B> maybeOneDialog(
      baseScreen: B,
      dialogScreen: MortarDialogScreen?
    ): MortarDialogContainerScreen<B> {
      // Annotations are checked in the order card, dialog, then workflow dialog, so a key with
      // several annotations goes to the first that matches. A key with none of them throws
      // IllegalStateException.
      return when {
        dialogScreen == null -> MortarDialogContainerScreen(baseScreen)
        Objects.isAnnotated(dialogScreen.key, DialogCardScreen::class.java) -> MortarDialogContainerScreen(
          baseScreen,
          dialogCardScreen = dialogScreen
        )
        Objects.isAnnotated(dialogScreen.key, DialogScreen::class.java) -> MortarDialogContainerScreen(
          baseScreen,
          dialogScreen = dialogScreen
        )
        Objects.isAnnotated(dialogScreen.key, WorkflowDialogScreen::class.java) -> MortarDialogContainerScreen(
          baseScreen,
          workflowDialogScreen = dialogScreen
        )
        else -> throw IllegalStateException("${dialogScreen.key} must have a dialog annotation")
      }
    }
  }
}
