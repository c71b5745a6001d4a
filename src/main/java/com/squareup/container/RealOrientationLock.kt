/*
 * Presenter bound to ContainerActivity that decides orientation locking. Each call reads the
 * device's current screen size and passes it, with the current view or path, to overloads that
 * take the size.
 */
package com.squareup.container

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.squareup.util.Device
import shadow.com.squareup.workflow.Orientation
import shadow.flow.path.Path
import shadow.mortar.Presenter
import shadow.mortar.bundler.BundleService

/**
 * Manages locking and unlocking the device orientation, applying
 * presentation policies controlled by the current screen size.
 */
class RealOrientationLock(private val device: Device) :
  Presenter<ContainerActivity>(), OrientationLock {
  override fun extractBundleService(activity: ContainerActivity): BundleService {
    return activity.bundleService
  }

  override fun requestUnlockOrientation() {
    // The view is null when no activity is attached, and the null is passed on.
    requestUnlockOrientation(device.currentScreenSize, view as? Activity)
  }

  override fun getOrientationForPath(path: Path?): Orientation {
    // A path that does not implement LocksOrientation is passed as null.
    return getOrientation(device.currentScreenSize, path as? LocksOrientation)
  }

  override fun requestLock(path: Path?): Boolean {
    val orientation = getOrientationForPath(path)
    return requestLock(
      device.currentScreenSize, view as AppCompatActivity, orientation
    )
  }

  override fun shouldLock(path: Path?): Boolean {
    // Any orientation other than UNLOCKED counts as a lock.
    return getOrientationForPath(path) != Orientation.UNLOCKED
  }
}
