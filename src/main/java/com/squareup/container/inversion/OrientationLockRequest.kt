/*
 * Collects orientation votes, kept separately for phone and tablet, from screens that share one
 * container. Each call to request checks both votes against the stored ones before changing
 * anything. It then stores any vote other than UNLOCKED, so UNLOCKED never clears an existing
 * lock. The companion is the container hint key and has no usable default.
 */
package com.squareup.container.inversion

import shadow.com.squareup.workflow.Orientation
import shadow.com.squareup.workflow.Orientation.UNLOCKED
import shadow.com.squareup.workflow.ui.ContainerHintKey

/**
 * Records orientation locks requested by screens in a container.
 * If the content consists of more than one screen, the requests must agree.
 */
class OrientationLockRequest {
  var requestForPhone: Orientation = UNLOCKED
    private set

  var requestForTablet: Orientation = UNLOCKED
    private set

  fun request(
    forPhone: Orientation,
    forTablet: Orientation
  ) {
    // For example, after a phone vote for orientation X, a later vote for X or UNLOCKED passes. A
    // different locked value throws IllegalArgumentException, and neither field changes.
    require(isCompatibleWith(requestForPhone, forPhone)) {
      "Phone votes must be consistent, got $forPhone after $requestForPhone"
    }

    require(isCompatibleWith(requestForTablet, forTablet)) {
      "Tablet votes must be consistent, got $forTablet after $requestForTablet"
    }

    if (forPhone != UNLOCKED) requestForPhone = forPhone
    if (forTablet != UNLOCKED) requestForTablet = forTablet
  }

  private fun isCompatibleWith(
    current: Orientation,
    next: Orientation
  ): Boolean = current == UNLOCKED || next == UNLOCKED || current == next

  companion object : ContainerHintKey<OrientationLockRequest>(OrientationLockRequest::class) {
    /**
     * Reading this default throws, so lookups work only where the container has put a request into
     * the hints.
     */
    override val default: OrientationLockRequest
      get() = throw IllegalStateException(
          "${OrientationLockRequest::class} should have been provided by container."
      )
  }
}
