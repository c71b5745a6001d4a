package com.squareup.container.inversion

/**
 * Wraps [wrapped] and accepts requests for potential orientation locks from its children.
 *
 * When multiple screens are displayed, this design ensures that their requests
 * must agree with one another: an orientation other than [UNLOCKED] must be a
 * consistent vote.
 */
class OrientationLockContainerScreen<T : Any>(val wrapped: T)
