/*
 * Supplies a TutorialCoordinator whose setRootView does nothing with the view it receives.
 */
package com.squareup.tutorialv2

import android.view.View
import javax.inject.Inject

class NoopTutorialCoordinator @Inject constructor() : TutorialCoordinator() {
  override fun setRootView(rootView: View) {}
}
