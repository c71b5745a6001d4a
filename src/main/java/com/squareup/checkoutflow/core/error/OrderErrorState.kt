/*
 * Describes an order error's texts, optional subtitle and back callback, and whether it offers an
 * extra action with its own title.
 */
package com.squareup.checkoutflow.core.error

import com.squareup.ui.resources.TextModel

data class OrderErrorState(
  val buyerActionBarTitle: TextModel<CharSequence>,
  val buyerActionBarSubtitle: TextModel<CharSequence>?,
  val glyphTitle: TextModel<String>,
  val glyphMessage: TextModel<String>,
  val errorStateAction: ErrorStateAction,
  val onBackPressed: () -> Unit
) {
  /**
   * Sealed, so an exhaustive when over it needs only these two cases.
   */
  sealed class ErrorStateAction {
    object NoErrorStateAction : ErrorStateAction()
    data class HasErrorStateAction(
      val title: TextModel<String>,
      val action: () -> Unit
    ) : ErrorStateAction()
  }
}
