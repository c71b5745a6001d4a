package com.squareup.jail

import com.squareup.container.ContainerTreeKey

/**
 * A JailScreenProvider is able to provide the top-level jail screen.
 */
interface JailScreenProvider {
  /**
   * Typed as ContainerTreeKey so callers can navigate to it without the concrete screen.
   */
  val jailScreen: ContainerTreeKey
}
