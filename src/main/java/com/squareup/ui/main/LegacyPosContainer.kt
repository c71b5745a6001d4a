/*
 * Hosts activity navigation through a PosContainerPresenter and links it to a Historian and to the
 * keyboard and soft-input helpers as an activity is created and destroyed. The presenter's
 * nextHistory and traversalCompleting streams reach the historian through BehaviorRelays, so the
 * historian can be built before the presenter exists. Navigation calls act on the presenter's Flow
 * and assert that it is non-null. setContent must run before onActivityDestroyed, which asserts
 * that a root view was stored.
 */
package com.squareup.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.container.ContainerActivity
import com.squareup.container.ContainerActivityDelegate
import com.squareup.container.ContainerTreeKey
import com.squareup.container.Flows
import com.squareup.container.goBackPastWorkflow
import com.squareup.dagger.ActivityScope
import com.squareup.dagger.ForScope
import com.squareup.dagger.SingleIn
import com.squareup.rootview.RootViewSetup
import com.squareup.ui.SoftInputPresenter
import dagger.Lazy
import io.reactivex.Observable
import javax.inject.Inject
import shadow.flow.Direction
import shadow.flow.Flow
import shadow.flow.History
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

@SingleIn(ActivityScope::class)
internal class LegacyPosContainer @Inject constructor(
  private val containerActivityDelegate: ContainerActivityDelegate,
  @ForScope(ActivityScope::class) private val lazyRegistrar: Lazy<Scoped>,
  private val softInputPresenter: SoftInputPresenter,
  private val badKeyboardHider: BadKeyboardHider,
  private val rootViewSetup: RootViewSetup,
  containerPresenterFactory: PosContainerPresenter.Factory,
  historianFactory: Historian.Factory
) : PosContainer, FlowProvider {
  private var rootView: View? = null

  /**
   * Starts as Observable.never, so the switchMapped stream handed to the historian emits nothing
   * until the presenter's nextHistory is accepted in the containerPresenter initializer.
   */
  private val nextHistories: BehaviorRelay<Observable<History>> =
    BehaviorRelay.createDefault(Observable.never<History>())
  private val traversalCompletings: BehaviorRelay<Observable<History>> =
    BehaviorRelay.createDefault(Observable.never<History>())

  /**
   * Built before containerPresenter is assigned, so the Flow is supplied lazily; get must not run
   * before construction ends and the presenter has a flow, or the non-null assertion throws.
   */
  private val historian: Historian = historianFactory.create(
      object : Lazy<Flow> {
        override fun get(): Flow {
          return containerPresenter.flow!!
        }
      },
      nextHistories.switchMap { it },
      traversalCompletings.switchMap { it }.map { it.top() as ContainerTreeKey }
  )

  /**
   * Given to the presenter factory; on entering that scope, the activity-scoped registrar and the
   * historian are registered into it.
   */
  private val onEnterScope = object : Scoped {
    override fun onEnterScope(scope: MortarScope) {
      // The lazy registrar is resolved only here, on scope entry.
      scope.register(lazyRegistrar.get())
      scope.register(historian)
    }

    override fun onExitScope() {
    }
  }

  /**
   * Right after creation its streams replace the never streams in both relays, and
   * historian::enhanceRedirectPipeline is passed in for redirects.
   */
  val containerPresenter: PosContainerPresenter =
      containerPresenterFactory.create(onEnterScope, historian::enhanceRedirectPipeline)
          .also { presenter ->
            nextHistories.accept(presenter.nextHistory)
            traversalCompletings.accept(presenter.traversalCompleting)
          }

  override val flow: Flow?
    get() = containerPresenter.flow

  override fun setContent(
    activity: FragmentActivity,
    savedInstanceState: Bundle?
  ) {
    softInputPresenter.takeView(activity)
    containerActivityDelegate.takeActivity(activity as ContainerActivity)
    // The historian receives the launching intent before the root screen is inflated.
    historian.onActivityCreate(activity.intent)
    val newRootView = containerActivityDelegate.inflateRootScreen(
        MainActivityScope, activity,
        rootViewSetup.rootViewLayout
    )
    // Kept so onActivityDestroyed hands the same view to dropView, which clears the hider only
    // while it still holds this view.
    rootView = newRootView
    badKeyboardHider.takeView(newRootView)
    activity.setContentView(newRootView)
  }

  override fun getWorkflowScope(): MortarScope {
    // Always throws; this container offers no workflow scope.
    throw UnsupportedOperationException("Requires MortarAndFlowWorkflow. Set -PinvertContainer=true")
  }

  override fun onActivityNewIntent(intent: Intent) {
    historian.onActivityNewIntent(intent)
  }

  override fun onActivityFinish() {
    containerPresenter.onActivityFinish()
  }

  override fun onActivityDestroyed(activity: FragmentActivity) {
    containerActivityDelegate.dropActivity(activity as ContainerActivity)
    softInputPresenter.dropView(activity)
    // Throws if setContent never ran, because rootView is still null.
    badKeyboardHider.dropView(rootView!!)
    rootView = null
  }

  override fun hasViewNow(): BehaviorRelay<Boolean> {
    return containerPresenter.hasView
  }

  override fun nextHistory(): Observable<History> {
    // Drops consecutive equal histories, unlike the stream given to the historian.
    return containerPresenter.nextHistory.distinctUntilChanged()
  }

  override fun topOfTraversalCompleting(): Observable<ContainerTreeKey> {
    // The cast throws if a finished traversal's top key is not a ContainerTreeKey.
    return containerPresenter.traversalCompleting.map { it.top() as ContainerTreeKey }
  }

  override fun onActivityBackPressed() {
    containerPresenter.onBackPressed()
  }

  override fun resetHistory(
    temporaryStartHistory: HistoryFactory,
    direction: Direction
  ) {
    historian.resetHistory(temporaryStartHistory, direction)
  }

  override fun resetHistory() {
    historian.resetHistory()
  }

  override fun pushStack(newTop: List<ContainerTreeKey>) {
    // Throws if the presenter has no flow yet; the same holds for both goBackPast variants.
    val flow = containerPresenter.flow!!
    Flows.pushStack(flow, newTop)
  }

  override fun goBackPast(vararg screenTypes: Class<*>) {
    val flow = containerPresenter.flow!!
    Flows.goBackPast(flow, *screenTypes)
  }

  override fun goBackPastWorkflow(runnerServiceName: String) {
    val flow = containerPresenter.flow!!
    flow.goBackPastWorkflow(runnerServiceName)
  }

  override fun currentPathIncludes(pathType: Class<out Any>): Boolean {
    return containerPresenter.currentPathIncludes<Any>(pathType)
  }
}
