/*
 * Builds the Android view for a MortarLayoutScreen by asking the shared MortarScreen view factory
 * for the key's view, inflated in a Context derived from that key, and hooks the view up to report
 * its attach state to Mortar. Each rendering shown on the view, starting with the first, can
 * request the key's phone and tablet orientations through the OrientationLockRequest held in the
 * view environment.
 */
package com.squareup.container.inversion

import com.squareup.container.ContainerTreeKey
import com.squareup.container.LocksOrientation
import com.squareup.container.reportAttachStateToMortar
import shadow.com.squareup.workflow.ui.BuilderBinding
import shadow.com.squareup.workflow.ui.ViewBinding
import shadow.com.squareup.workflow.ui.bindShowRendering

/** Shows the view for a [ContainerTreeKey] and applies its orientation lock, if it has one. */
class MortarLayoutScreen(key: ContainerTreeKey) : MortarScreen(key) {
  /**
   * The companion object is itself the ViewBinding, so registering MortarLayoutScreen in a
   * ViewRegistry binds this screen type.
   */
  companion object : ViewBinding<MortarLayoutScreen> by BuilderBinding(
      type = MortarLayoutScreen::class,
      viewBuilder = { initialRendering, initialContainerHints, contextForNewView,
        container ->
        val view = MortarScreen.viewFactory.viewForKey(
            initialRendering.key,
            initialRendering.createContext(contextForNewView),
            container!!
        )
        view.reportAttachStateToMortar()

        view.bindShowRendering(initialRendering, initialContainerHints) { rendering, viewEnvironment ->
          (rendering.key as? LocksOrientation)?.let {
            // Keys that do not implement LocksOrientation make no request.
            viewEnvironment[OrientationLockRequest]
                .request(it.orientationForPhone, it.orientationForTablet)
          }
        }
        view
      }
  )
}
