package com.squareup.ui

import android.app.Activity
import com.squareup.container.ContainerTreeKey
import javax.inject.Scope
import shadow.com.squareup.workflow.SoftInputMode

/** Manages the visibility of the soft keyboard. */
interface SoftInputPresenter {
  /**
   * Releases the activity previously passed to [takeView].
   */
  fun dropView(activity: Activity)

  /**
   * Supplies the activity whose soft input mode this presenter changes.
   */
  fun takeView(activity: Activity)

  /** Sets the [SoftInputMode] for the current activity. */
  fun setSoftInputMode(mode: SoftInputMode)

  /** Configures the soft input mode for [screen], falling back to [defaultMode]. */
  fun prepKeyboardForScreen(screen: ContainerTreeKey, defaultMode: SoftInputMode)

  /** Scope annotation for the [SoftInputPresenter]. */
  @Scope
  @kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
  annotation class SharedScope
}
