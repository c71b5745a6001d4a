/*
 * Root spinner whose setup, show and hide all do nothing, so the root view is never touched.
 */
package com.squareup.rootspinner

import android.view.View
import javax.inject.Inject

public class NoOpRootSpinner @Inject constructor(): RootSpinner {
  override fun setup(rootView: View) {
  }

  override fun show() {
  }

  override fun hide() {
  }
}
