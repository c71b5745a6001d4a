/*
 * Runs the main activity's container: it turns Flow traversals into screen changes and publishes
 * where navigation is heading through three package-visible BehaviorRelays (hasView, nextHistory,
 * traversalCompleting). Each traversal passes through the dispatch steps in order: full-screen
 * transition wrapping, keyboard preparation, publishing nextHistory, the superclass's own steps,
 * then publishing traversalCompleting. Factory is built by injection and create supplies the
 * per-instance redirect-pipeline transform and an optional Scoped to register when the scope is
 * entered.
 */
package com.squareup.ui.main

import android.app.Activity
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.applet.Applets
import com.squareup.applet.require
import com.squareup.container.ContainerPresenter
import com.squareup.container.ContainerTreeKey
import com.squareup.container.DispatchStep
import com.squareup.container.GlassConfirmController
import com.squareup.container.RedirectStep
import com.squareup.container.layer.Master
import com.squareup.container.spot.ContainerSpots
import com.squareup.opentickets.UnsyncedOpenTicketsSpinner
import com.squareup.rootview.RootView
import com.squareup.rootview.RootViewSetup
import com.squareup.ui.MainActivityBackHandler
import com.squareup.ui.SoftInputPresenter
import com.squareup.x2.MaybeX2SellerScreenRunner
import dagger.Lazy
import javax.inject.Inject
import shadow.com.squareup.workflow.SoftInputMode
import shadow.flow.Flow
import shadow.flow.History
import shadow.flow.Traversal
import shadow.flow.TraversalCallback
import shadow.flow.path.Path
import shadow.mortar.MortarScope
import shadow.mortar.Scoped
import shadow.mortar.bundler.BundleService

class PosContainerPresenter(
  private val activityBackHandler: MainActivityBackHandler,
  private val lazyX2ScreenRunner: Lazy<MaybeX2SellerScreenRunner>,
  private val glassConfirmController: GlassConfirmController,
  private val lazyApplets: Lazy<Applets>,
  private val softInputPresenter: SoftInputPresenter,
  private val rootViewSetup: RootViewSetup,
  private val unsyncedOpenTicketsSpinner: UnsyncedOpenTicketsSpinner,
  private val buildRedirectPipeline: (List<RedirectStep>) -> List<RedirectStep>,
  private val onEnterScope: Scoped?,
  private val forTest: Boolean
) : ContainerPresenter<MainActivityScope.View>({ activity: Activity ->
  if (!lazyX2ScreenRunner.get().badIsHodorCheck()) {
    // The activity back handler runs only when badIsHodorCheck() returns false; otherwise this
    // lambda does nothing with the press.
    activityBackHandler.onMainActivityBackPressed(activity)
  }
}) {

  /**
   * Whether this presenter currently has a view.
   */
  internal val hasView = BehaviorRelay.createDefault(false)

  /**
   * Propagate history updates out of this scope.
   */
  internal val nextHistory: BehaviorRelay<History> = BehaviorRelay.create()

  /**
   * Destination of each traversal as it completes.
   */
  internal val traversalCompleting: BehaviorRelay<History> = BehaviorRelay.create()

  // Overridden only to widen visibility for tests; it returns the superclass's flow unchanged.
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public override val flow: Flow?
    get() = super.flow

  // A one-entry history holding ResettingBlankScreen, offered to the superclass as its default
  // history.
  override fun getDefaultHistory(): History = History.single(ResettingBlankScreen)

  override fun onEnterScope(scope: MortarScope) {
    super.onEnterScope(scope)
    // Registered after super.onEnterScope, so the extra Scoped joins the same scope; a null
    // onEnterScope registers nothing.
    onEnterScope?.let { scope.register(it) }
  }

  override fun onLoad(savedInstanceState: Bundle?) {
    // The cast assumes the attached view is a RootView; any other view type throws
    // ClassCastException here.
    val rootView = getView() as RootView
    rootViewSetup.setUpRootView(rootView)
    super.onLoad(savedInstanceState)
    // hasView turns true only after the root view is set up and super.onLoad has finished.
    hasView.accept(true)

    unsyncedOpenTicketsSpinner.setUpSpinner(rootView)
  }

  public override fun dropView(view: MainActivityScope.View) {
    // A stale view being dropped leaves hasView alone; only dropping the current view clears it.
    if (view === getView()) {
      hasView.accept(false)
    }
    super.dropView(view)
  }

  override fun extractBundleService(view: MainActivityScope.View): BundleService {
    return BundleService.getBundleService(getView().context)
  }

  // Empty body: nothing runs on scope exit and the superclass implementation is not called.
  override fun onExitScope() {}

  override fun initialDetailScreenForAnnotation(annotation: Master): Path {
    // lazyApplets is resolved on the first call, and the detail screen comes from the applet named
    // by the Master annotation.
    return lazyApplets.get().require(annotation.applet).initialDetailScreen
  }

  override fun buildRedirectPipeline(): List<RedirectStep> {
    // The superclass pipeline passes through the lambda given to Factory.create, and whatever list
    // it returns is used in its place.
    return buildRedirectPipeline.invoke(super.buildRedirectPipeline())
  }

  // Three steps go before the superclass's steps and one after, so nextHistory fires before the
  // superclass dispatches and traversalCompleting fires after.
  override fun buildDispatchPipeline(pipeline: MutableList<DispatchStep>) {
    pipeline.add(object : DispatchStep {
      override fun dispatch(
        traversal: Traversal,
        traversalCallback: TraversalCallback
      ): DispatchStep.Result {
        val newKey = traversal.destination.top<ContainerTreeKey>()
        val origKey = traversal.origin.top<ContainerTreeKey>()
        // Full-screen mode starts only when leaving origKey for newKey enters full screen in this
        // direction; with no view attached, mainView stays null.
        val mainView = if (ContainerSpots.isEnteringFullScreen(origKey, newKey, traversal.direction)) {
          getView()?.apply { startEnterFullScreen() }
        } else {
          null
        }
        // When fired, this callback first ends full-screen on the captured view (skipped when
        // null), so start and end calls stay paired, then completes the original callback.
        val runner = TraversalCallback {
          mainView?.endEnterFullScreen()
          traversalCallback.onTraversalCompleted()
        }
        return Result.wrap("MainActivityScope: transition cleanup", runner)
      }
    })
    pipeline.add(object : DispatchStep {
      override fun dispatch(
        traversal: Traversal,
        traversalCallback: TraversalCallback
      ): DispatchStep.Result {
        // The keyboard is set to RESIZE for the destination's top key before the superclass
        // dispatches it.
        softInputPresenter.prepKeyboardForScreen(
          traversal.destination.top<ContainerTreeKey>(),
          SoftInputMode.RESIZE
        )
        return Result.go()
      }
    })
    pipeline.add(object : DispatchStep {
      override fun dispatch(
        traversal: Traversal,
        traversalCallback: TraversalCallback
      ): DispatchStep.Result {
        // Observers of nextHistory, including currentPathIncludes, see the destination before the
        // superclass steps run.
        nextHistory.accept(traversal.destination)
        return Result.go()
      }
    })
    super.buildDispatchPipeline(pipeline)
    pipeline.add(object : DispatchStep {
      override fun dispatch(
        traversal: Traversal,
        traversalCallback: TraversalCallback
      ): DispatchStep.Result {
        // Published after the superclass's dispatch steps have returned.
        traversalCompleting.accept(traversal.destination)
        return Result.go()
      }
    })

    // Without a real container in tests, complete the traversal here.
    if (forTest) pipeline.add(DispatchStep { _, traversalCallback ->
      traversalCallback.onTraversalCompleted()
      DispatchStep.Result.stop()
    })
  }

  override fun onBackPressed() {
    // Going back to a screen should remove the glass if there is one
    if (!glassConfirmController.maybeCancelAndRemoveGlass()) {
      // The superclass back handling runs only when no glass was cancelled and removed.
      super.onBackPressed()
    }
  }

  @Deprecated("")
  internal fun currentPathIncludes(pathType: Class<*>): Boolean {
    // Requires a traversal to have reached the nextHistory step; before that the relay is empty
    // and !! throws.
    val history = nextHistory.value!!
    val currentPath = history.top<ContainerTreeKey>()
    return currentPath.isInScopeOf(pathType)
  }

  // The injected constructor always passes forTest = false; only the primary constructor can set
  // it to true.
  class Factory(
    private val activityBackHandler: MainActivityBackHandler,
    private val lazyX2ScreenRunner: Lazy<MaybeX2SellerScreenRunner>,
    private val glassConfirmController: GlassConfirmController,
    private val lazyApplets: Lazy<Applets>,
    private val softInputPresenter: SoftInputPresenter,
    private val rootViewSetup: RootViewSetup,
    private val unsyncedOpenTicketsSpinner: UnsyncedOpenTicketsSpinner,
    private val forTest: Boolean
  ) {
    @Inject constructor(
      activityBackHandler: MainActivityBackHandler,
      lazyX2ScreenRunner: Lazy<MaybeX2SellerScreenRunner>,
      glassConfirmController: GlassConfirmController,
      lazyApplets: Lazy<Applets>,
      softInputPresenter: SoftInputPresenter,
      rootViewSetup: RootViewSetup,
      unsyncedOpenTicketsSpinner: UnsyncedOpenTicketsSpinner
    ) : this(
        activityBackHandler,
        lazyX2ScreenRunner,
        glassConfirmController,
        lazyApplets,
        softInputPresenter,
        rootViewSetup,
        unsyncedOpenTicketsSpinner,
        false
    )

    /**
     * onEnterScope defaults to null, so callers that omit it register nothing extra on scope
     * entry.
     */
    fun create(
      onEnterScope: Scoped? = null,
      buildRedirectPipeline: (List<RedirectStep>) -> List<RedirectStep>
    ) = PosContainerPresenter(
        activityBackHandler,
        lazyX2ScreenRunner,
        glassConfirmController,
        lazyApplets,
        softInputPresenter,
        rootViewSetup,
        unsyncedOpenTicketsSpinner,
        buildRedirectPipeline,
        onEnterScope,
        forTest
    )
  }
}
