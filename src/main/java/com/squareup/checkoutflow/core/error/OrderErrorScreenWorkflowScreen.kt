/*
 * Immutable V2Screen model for an order error display: action bar and glyph texts, an optional
 * subtitle, an Action and a back-press callback.
 */
package com.squareup.checkoutflow.core.error

import com.squareup.ui.resources.TextModel
import shadow.com.squareup.workflow.legacy.V2Screen

data class OrderErrorScreenWorkflowScreen(
  val buyerActionBarTitle: TextModel<CharSequence>,
  val buyerActionSubtitle: TextModel<CharSequence>?,
  val glyphTitle: TextModel<String>,
  val glyphMessage: TextModel<String>,
  val action: Action,
  val onBackPressed: () -> Unit
) : V2Screen
