/*
 * Implements the POS container and flow provider by wrapping a Mortar/Flow workflow activity
 * delegate that exists from setContent until onActivityDestroyed. Each delegate's history stream
 * is pushed into a relay and switch-mapped, so the historian and the cached latestHistory always
 * follow the live delegate and see nothing between activities. Navigation calls go to the
 * delegate's Flow through requireFlow, so they must only run while a delegate exists. Content view
 * changes feed both the keyboard hider and the hasViewNow stream.
 */
package com.squareup.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.accessibility.AccessibilityScrubberSetup
import com.squareup.container.ContainerBackgroundsProvider
import com.squareup.container.ContainerTreeKey
import com.squareup.container.Flows
import com.squareup.container.WaitForBootstrap
import com.squareup.container.goBackPastWorkflow
import com.squareup.container.inversion.MortarAndFlowWorkflowActivityDelegate
import com.squareup.container.inversion.RootWorkflowProvider
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.ForScope
import com.squareup.dagger.SingleIn
import com.squareup.rootspinner.RootSpinner
import com.squareup.ui.MainActivityBackHandler
import com.squareup.util.Device
import dagger.Lazy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject
import shadow.flow.Direction
import shadow.flow.Flow
import shadow.flow.History
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

/** [PosContainer] backed by a [MortarAndFlowWorkflowActivityDelegate]. */
@SingleIn(ActivityScope::class)
internal class WorkflowPosContainer @Inject constructor(
  private val accessibilityScrubberSetup: AccessibilityScrubberSetup,
  private val rootSpinner: RootSpinner,
  private val badKeyboardHider: BadKeyboardHider,
  private val containerBackgrounds: ContainerBackgroundsProvider,
  private val device: Device,
  historianFactory: Historian.Factory,
  @ForScope(ActivityScope::class)
  private val lazyRegistrar: Lazy<Scoped>,
  private val root: RootWorkflowProvider,
  private val activityBackHandler: MainActivityBackHandler
) : PosContainer, FlowProvider {
  /**
   * Starts false; updateView pushes true or false, and the relay replays the latest value to new
   * subscribers.
   */
  private val hasViewNow = BehaviorRelay.createDefault<Boolean>(false)
  /**
   * Holds the current delegate's history stream; Observable.never() stands in when no delegate
   * exists, so nothing is emitted.
   */
  private val nextHistories =
    BehaviorRelay.createDefault<Observable<History>>(Observable.never())
  private val historian: Historian

  private var historySub: Disposable
  /**
   * Until the first history arrives, currentPathIncludes checks against a single-entry history
   * whose top is WaitForBootstrap.
   */
  private var latestHistory: History

  override val flow: Flow?
    get() = delegate?.flow

  override val workflowScope: MortarScope
    get() {
      return checkNotNull(delegate?.workflowScope) {
        "Available only after setContent"
      }
    }
  private var delegate: MortarAndFlowWorkflowActivityDelegate? = null
  /**
   * Throws a NullPointerException when called before setContent or after onActivityDestroyed.
   */
  private val requireFlow get() = flow!!

  private var activity: FragmentActivity? = null

  private var view: View? = null

  init {
    historySub = Disposables.empty()
    latestHistory = History.single(WaitForBootstrap)
    // The Flow is passed lazily because no delegate exists yet; the history streams can be handed
    // over now because they are switch-mapped off the relay.
    historian =
      historianFactory.create(Lazy { requireFlow }, nextHistory(), topOfTraversalCompleting())
  }

  override fun setContent(
    activity: FragmentActivity,
    savedInstanceState: Bundle?
  ) {
    val posServices = object : Scoped {
      override fun onEnterScope(scope: MortarScope) {
        // The registrar is only fetched from its Lazy when the delegate's services scope is
        // entered.
        scope.register(lazyRegistrar.get())
        scope.register(historian)
      }

      override fun onExitScope() {
        // No-op.
      }
    }

    this.activity = activity
    // The historian sees the launching intent before the delegate is built.
    historian.onActivityCreate(activity.intent)

    val delegate = MortarAndFlowWorkflowActivityDelegate(
        activity = activity,
        device = device,
        containerBackgrounds = containerBackgrounds,
        initialKey = ResettingBlankScreen,
        root = root,
        accessibilityScrubberSetup = accessibilityScrubberSetup,
        rootSpinnerEventHandler = rootSpinner,
        activityBackHandler = activityBackHandler::onBackPressed,
        posServices = posServices,
        enhanceRedirectPipeline = { historian.enhanceRedirectPipeline(it) },
        updateContent = { view: View? ->
          updateView(view)
        }
    )

    // Subscribed before the delegate's stream is published to the relay, so latestHistory receives
    // that stream's emissions from the start.
    historySub = nextHistory().subscribe { latestHistory = it }
    nextHistories.accept(delegate.nextHistory)

    this.delegate = delegate
    // Called after the field is set, so flow and workflowScope resolve while the content view is
    // being set up.
    this.delegate!!.setActivityContentView()
  }

  override fun onActivityNewIntent(intent: Intent) {
    historian.onActivityNewIntent(intent)
  }

  override fun onActivityDestroyed(activity: FragmentActivity) {
    historySub.dispose()
    // Switching the relay to never() stops the historian and other subscribers from receiving the
    // old delegate's histories.
    nextHistories.accept(Observable.never())
    this.activity = null
    this.delegate = null
  }

  override fun hasViewNow(): Observable<Boolean> = hasViewNow

  override fun nextHistory(): Observable<History> {
    // switchMap unsubscribes from the previous delegate's stream whenever a new one is accepted.
    return nextHistories.switchMap { it }
  }

  override fun topOfTraversalCompleting(): Observable<ContainerTreeKey> {
    // Emits the top key of each history, e.g. a stack ending in screen B yields B.
    return nextHistories.switchMap { it }.map { history ->
      history.top<ContainerTreeKey>()
    }
  }

  override fun onActivityBackPressed() {
    delegate?.onActivityBackPressed()
  }

  override fun onActivityFinish() {
    // Nothing in particular to do.
  }

  override fun resetHistory(temporaryStartHistory: HistoryFactory, direction: Direction) {
    historian.resetHistory(temporaryStartHistory, direction)
  }

  override fun resetHistory() {
    historian.resetHistory()
  }

  override fun pushStack(newTop: List<ContainerTreeKey>) {
    Flows.pushStack(requireFlow, newTop)
  }

  override fun goBackPast(vararg screenTypes: Class<*>) {
    Flows.goBackPast(requireFlow, *screenTypes)
  }

  override fun goBackPastWorkflow(runnerServiceName: String) {
    requireFlow.goBackPastWorkflow(runnerServiceName)
  }

  override fun currentPathIncludes(pathType: Class<out Any>): Boolean {
    // Reads the cached history rather than the Flow, so it works without a delegate and reflects
    // the last emitted history.
    return latestHistory.top<ContainerTreeKey>().isInScopeOf(pathType)
  }

  private fun updateView(view: View?) {
    // A new view is handed to the keyboard hider; a null view makes it drop the previously held
    // view. Afterwards hasViewNow emits false for null and true otherwise.
    if (view != null) {
      badKeyboardHider.takeView(view)
    } else {
      this.view?.let { badKeyboardHider.dropView(it) }
    }

    this.view = view
    hasViewNow.accept(view != null)
  }
}
