/*
 * Defines the button styles allowed for top bar actions, each pairing a NohoButtonType with a
 * bottom-edge flag and a minimum width. Applying a style sets the button type first, then the
 * minimum width, resolved against the button's own context, and applyFrom is the same call with
 * the receiver and argument swapped.
 */
package com.squareup.noho

import com.squareup.sdk.reader.api.R
import com.squareup.ui.resources.DimenModel
import com.squareup.ui.resources.ResourceDimen
import com.squareup.ui.resources.px

/**
 * The acceptable versions of [NohoButtonType] to use as top bar actions.
 * Secondary includes a bottom border.
 */
enum class NohoActionButtonStyle(
  val buttonType: NohoButtonType,
  val showsBottomEdge: Boolean,
  val minimumWidth: DimenModel
) {
  PRIMARY(
      buttonType = NohoButtonType.PRIMARY,
      showsBottomEdge = false,
      minimumWidth = ResourceDimen(R.dimen.noho_topbar_action_width)
  ),
  /**
   * A zero minimum width leaves the link-styled secondary action sized only by its content.
   */
  SECONDARY(
      buttonType = NohoButtonType.LINK,
      showsBottomEdge = true,
      minimumWidth = 0.px
  ),
  DESTRUCTIVE(
      buttonType = NohoButtonType.DESTRUCTIVE,
      showsBottomEdge = false,
      minimumWidth = ResourceDimen(R.dimen.noho_topbar_action_width)
  );
}

fun NohoActionButtonStyle.applyTo(view: NohoButton) {
  view.apply(buttonType)
  view.minimumWidth = minimumWidth.toSize(view.context)
}

fun NohoButton.applyFrom(type: NohoActionButtonStyle) = type.applyTo(this)
