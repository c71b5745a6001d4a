package com.squareup.checkoutflow.core.error

import com.squareup.ui.resources.TextModel

/**
 * Primary-button choice for the error screen; NoAction makes the runner hide the button.
 */
sealed class Action {
  /**
   * Indicates that no action is required.
   */
  object NoAction : Action()

  /**
   * Provides an action to take when a user presses the primary button. [title] is the text of
   * that button and [action] runs when it is clicked.
   */
  data class HasAction(
    val title: TextModel<String>,
    val action: () -> Unit
  ) : Action()
}
