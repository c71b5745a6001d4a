/*
 * Declares a container hint for handling back presses on the root view, and a function value that
 * finishes an activity after its exit transition.
 */
package com.squareup.container

import android.app.Activity
import android.view.View
import shadow.com.squareup.workflow.ui.ContainerHintKey

interface RootViewBackPressedHandler {
  fun onBackPressed(view: View)

  companion object : ContainerHintKey<RootViewBackPressedHandler>(
      RootViewBackPressedHandler::class
  ) {
    // Reading this default throws IllegalStateException, so a handler must be supplied in the
    // hints before anything looks it up.
    override val default: RootViewBackPressedHandler
      get() = error("RootViewBackPressedHandler must be provided.")
  }
}

/** Finishes the given activity after running its exit transition. */
val FinishAfterTransition: (Activity) -> Unit = { activity -> activity.finishAfterTransition() }
