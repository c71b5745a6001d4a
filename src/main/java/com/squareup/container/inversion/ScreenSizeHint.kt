package com.squareup.container.inversion

import com.squareup.util.DeviceScreenSizeInfo
import shadow.com.squareup.workflow.ui.ContainerHintKey

/**
 * Container hint for the [DeviceScreenSizeInfo]; it must be provided by the container.
 */
object ScreenSizeHint : ContainerHintKey<DeviceScreenSizeInfo>(DeviceScreenSizeInfo::class) {
  /**
   * There is no fallback value. Reading this hint when the container did not provide it throws
   * IllegalStateException.
   */
  override val default: DeviceScreenSizeInfo
    get() = error("${ScreenSizeHint::class} should have been provided by container.")
}
