/*
 * Feeds each legacy screen's data, cast to D, into a LayoutRunner kept in a view tag, and stores
 * the container hints on the view when it is attached.
 */
package shadow.com.squareup.workflow

import android.view.View

import com.squareup.util.subscribeWith

import io.reactivex.Observable

import shadow.com.squareup.coordinators.Coordinator
import shadow.com.squareup.workflow.legacy.Screen
import shadow.com.squareup.workflow.legacy.V2Screen
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.LayoutRunner

/**
 * Shows [LayoutRunner] implementations inside existing views.
 */
class LayoutRunnerCoordinator<D : V2Screen>(
  legacyScreens: Observable<Screen<*, *>>,
  private val runnerConstructor: (View) -> LayoutRunner<D>,
  private val containerHints: ContainerHints
) : Coordinator() {
  @Suppress("UNCHECKED_CAST")
  private val screens: Observable<D> = legacyScreens.map { it.data as D }

  override fun attach(view: View) {
    super.attach(view)
    view.setPosHints(containerHints)

    screens
        .doOnDispose { view.setRunner<D>(null) }
        .subscribeWith(view) {
          // The runner is built on the first emission and reused after that; disposal clears the
          // tag, so a later attach builds a new one.
          if (view.getRunner<D>() == null) {
            view.setRunner(runnerConstructor(view))
          }

          view.getRunner<D>()!!.showRendering(it, containerHints)
        }
  }
}
