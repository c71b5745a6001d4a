package com.squareup.checkoutflow.core.error

import com.squareup.ui.resources.TextModel

sealed class ErrorAction {
  /**
   * Indicates that no action is required.
   */
  object NoAction : ErrorAction()

  /**
   * Carries only text, with no click handler, unlike Action.HasAction.
   */
  data class HasErrorAction(val text: TextModel<String>) : ErrorAction()
}
