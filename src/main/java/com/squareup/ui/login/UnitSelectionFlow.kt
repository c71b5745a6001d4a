package com.squareup.ui.login

/**
 * Result of a unit-selection step: either stay where we are (Pause) or navigate (Go).
 */
internal sealed class UnitSelectionFlow {
  enum class Direction {
    FORWARD, BACKWARD
  }

  /**
   * Do not navigate.
   */
  object Pause : UnitSelectionFlow()

  /**
   * Navigate, optionally resuming at [resumeState], in the given [direction].
   */
  data class Go(
    val resumeState: AuthenticatorState? = null,
    val direction: Direction = Direction.FORWARD
  ) : UnitSelectionFlow()
}
