/*
 * Tracks whether an activity of the application is in the foreground and publishes that as a
 * Boolean stream. Entering the Mortar scope registers this object for every activity's lifecycle
 * callbacks, and exiting unregisters it. Resumes push true, pauses push false unless a
 * configuration change is underway, and all other callbacks do nothing.
 */
package com.squareup.cardreaders

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import io.reactivex.Observable
import javax.inject.Inject
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(AppScope::class)
class RealCardreadersLifecycleListener @Inject constructor(
  private val application: Application
) : CardreadersLifecycleListener, Application.ActivityLifecycleCallbacks, Scoped {
  private val resumed = BehaviorRelay.createDefault<Boolean>(false)
  /**
   * Subscribers get the latest value at once, starting at false; after a configuration change the
   * new activity's resume pushes a second true, which distinctUntilChanged drops.
   */
  private val isResumed = resumed.hide().distinctUntilChanged()

  override fun onEnterScope(scope: MortarScope) {
    application.registerActivityLifecycleCallbacks(this)
  }

  override fun onExitScope() {
    application.unregisterActivityLifecycleCallbacks(this)
  }

  override fun isResumed(): Observable<Boolean> = isResumed

  override fun onActivityResumed(activity: Activity) {
    resumed.accept(true)
  }

  override fun onActivityPaused(activity: Activity) {
    // A configuration change pauses the activity only to recreate it, so it still counts as resumed.
    if (!activity.isChangingConfigurations) {
      resumed.accept(false)
    }
  }

  override fun onActivityStopped(activity: Activity) {
  }

  override fun onActivityStarted(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(
    activity: Activity,
    outState: Bundle
  ) {
  }

  override fun onActivityDestroyed(activity: Activity) {
  }

  override fun onActivityCreated(
    activity: Activity,
    savedInstanceState: Bundle?
  ) {
  }
}
