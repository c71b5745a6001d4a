/*
 * Shows progress or completion in a wrapped dialog coordinator for each screen in a stream while a
 * view is attached. The wrapped coordinator is attached before the stream is subscribed and
 * detached before the base class, so every render call finds it attached.
 */
package com.squareup.progress

import android.view.View
import com.squareup.caller.ProgressDialogCoordinator
import com.squareup.util.subscribeWith
import io.reactivex.Completable
import io.reactivex.Observable
import shadow.com.squareup.coordinators.Coordinator
import shadow.com.squareup.workflow.legacy.Screen

/**
 * Renders each [Screen] from [screens] through [wrappedCoordinator]. For
 * [Progress.ScreenData.Progress] a progress dialog is shown. For [Progress.ScreenData.Complete]
 * the complete state is shown, and [Progress.ProgressComplete] is sent once it finishes.
 */
class ProgressScreenCoordinator(
  private val screens: Observable<Screen<Progress.ScreenData, Progress.ProgressComplete>>,
  private val wrappedCoordinator: ProgressDialogCoordinator
) : Coordinator() {
  override fun attach(view: View) {
    super.attach(view)
    wrappedCoordinator.attach(view)

    // switchMap disposes the previous screen's Completable when a new screen arrives, so a
    // Complete state that gets replaced never sends its event.
    val completable: Observable<Unit> = screens.switchMap { screen ->
      render(screen).toObservable<Unit>()
    }

    completable.subscribeWith(view) { }
  }

  override fun detach(view: View) {
    wrappedCoordinator.detach(view)
    super.detach(view)
  }

  private fun render(screen: Screen<Progress.ScreenData, Progress.ProgressComplete>): Completable {
    return when (screen.data) {
      is Progress.ScreenData.Progress -> {
        wrappedCoordinator.showProgress(screen.data.message)
        // never() keeps the inner stream open without completing, so the progress state lasts
        // until the next screen replaces it.
        Completable.never()
      }
      is Progress.ScreenData.Complete -> wrappedCoordinator
          .showComplete(screen.data.message)
          .doOnComplete { screen.workflow.sendEvent(Progress.ProgressComplete) }
    }
  }
}
