package com.squareup.container

import shadow.com.squareup.workflow.Orientation
import shadow.flow.path.Path
import shadow.mortar.MortarScope

/** Service that locks the app into a given orientation (portrait or landscape). */
interface OrientationLock {

  /** Requests an orientation lock for [path]; returns whether it was locked. */
  fun requestLock(path: Path?): Boolean

  /** Returns the orientation of the current path */
  fun getOrientationForPath(path: Path?): Orientation

  /** Returns whether the Path should be locked or not */
  fun shouldLock(path: Path?): Boolean

  /** Unlocks any orientation and lets Android OS do its thing */
  fun requestUnlockOrientation()

  companion object {

    // The class name is the shared key, so addToScope and get always use the same service.
    private val SERVICE_NAME: String = OrientationLock::class.java.getName()

    @JvmStatic
    fun addToScope(
      scopeBuilder: MortarScope.Builder,
      instance: OrientationLock?
    ) {
      scopeBuilder.withService(SERVICE_NAME, instance)
    }

    @JvmStatic
    operator fun get(scope: MortarScope): OrientationLock? {
      // Fails with ClassCastException if the scope holds something other than an OrientationLock
      // under this name.
      return scope.getService(SERVICE_NAME) as OrientationLock?
    }
  }
}
