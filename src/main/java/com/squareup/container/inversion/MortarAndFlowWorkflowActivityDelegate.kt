/*
 * Starts a workflow runner for a FragmentActivity, shows its screen renderings as the activity's
 * content view, and sends back presses through dialogs, the root view and the Flow history before
 * finishing the activity. setActivityContentView must run first: it reads the runner's current
 * rendering to learn the workflow's Mortar scope, which flow, nextHistory, the view context and
 * back handling all read afterwards. The activity's ON_DESTROY clears the subscriptions, tells
 * viewPeeker the view is gone and drops the layout reference.
 */
package com.squareup.container.inversion

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.accessibility.AccessibilityScrubberSetup
import com.squareup.container.ContainerBackgroundsProvider
import com.squareup.container.ContainerTreeKey
import com.squareup.container.GlassConfirmController
import com.squareup.container.RedirectPipelineFactory
import com.squareup.container.RedirectStep
import com.squareup.container.RootViewBackPressedHandler
import com.squareup.container.finishAfterTransition
import com.squareup.rootspinner.RootSpinner
import com.squareup.sdk.reader.api.R
import com.squareup.util.Device
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import shadow.com.squareup.workflow.pos.asWorkflow1
import shadow.com.squareup.workflow.pos.toViewEnvironment
import shadow.com.squareup.workflow.ui.ContainerHints
import shadow.com.squareup.workflow.ui.HandlesBack
import shadow.com.squareup.workflow.ui.ViewRegistry
import shadow.com.squareup.workflow1.SimpleLoggingWorkflowInterceptor
import shadow.com.squareup.workflow1.ui.WorkflowLayout
import shadow.com.squareup.workflow1.ui.WorkflowRunner
import shadow.flow.Flow
import shadow.flow.History
import shadow.mortar.MortarScope
import shadow.mortar.Scoped
import shadow.timber.log.Timber

class MortarAndFlowWorkflowActivityDelegate(
  private val activity: FragmentActivity,
  private val device: Device,
  private val containerBackgrounds: ContainerBackgroundsProvider,
  private val initialScreen: ContainerTreeKey,
  private val root: RootWorkflowProvider = NoAppletsRootWorkflowProvider,
  private val accessibilityScrubberSetup: AccessibilityScrubberSetup,
  private val rootSpinner: RootSpinner,
  private val defaultBackPressedHandler: (Activity) -> Unit = finishAfterTransition,
  private val activityScope: MortarScope = MortarScope.getScope(activity),
  private val scoped: Scoped? = null,
  private val pipelineCustomizer: (List<RedirectStep>) -> List<RedirectStep> = { it },
  private val viewPeeker: (View?) -> Unit = {}
) {
  // Null until setActivityContentView runs; while null, flow is null and a back press that reaches
  // the Flow step finishes the activity.
  var workflowScope: MortarScope? = null
    private set

  private val subscriptions = CompositeDisposable()

  private var contentView: WorkflowLayout? = null

  private val bodyView: View?
    get() = contentView?.getChildAt(0)

  val flow: Flow? get() = workflowScope?.flowRunner?.flow

  // Starts as Observable.never, so nextHistory emits nothing until a scope's history stream is
  // pushed; switchMap drops the old source whenever a new stream is accepted.
  private val nextHistories: BehaviorRelay<Observable<History>> =
    BehaviorRelay.createDefault(Observable.never())

  val nextHistory: Observable<History> =
    nextHistories.switchMap { it }

  fun setActivityContentView() {
    activity.lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
      fun onDestroy() {
        subscriptions.clear()
        viewPeeker(null)
        contentView = null
      }
    })

    val runner = WorkflowRunner.startWorkflow(activity) {
      val rootWorkflow = MortarAndFlowWorkflow(
        initialScreen,
        device,
        containerBackgrounds,
        activityScope,
        root::buildRootWorkflow,
        { workflowScope ->
          pipelineCustomizer(
            RedirectPipelineFactory(
              root::layerIndex,
              root::hasOverviewLayout,
              root::initialDetailScreenForAnnotation
            ).buildPipeline(workflowScope)
          )
        }
      )
      WorkflowRunner.Config(
        rootWorkflow.asWorkflow1(),
        interceptors = listOf(object : SimpleLoggingWorkflowInterceptor() {
          // Begin messages are dropped, so only the end text of each logged step reaches Timber at
          // verbose level.
          override fun logBegin(text: String) = Unit

          override fun logEnd(text: String) {
            Timber.v(text)
          }
        })
      )
    }

    // The rendering is read synchronously right after the runner starts, so the scope is known
    // before any view is built.
    val lastRendering = runner.renderings.value as MortarAndFlowRendering

    val scope = lastRendering.workflowScope
    workflowScope = scope
    // Must come before doSetContentView, which dereferences workflowScope with !! to build the
    // container's context.
    nextHistories.accept(scope.flowRunner.nextHistory)

    doSetContentView(activity, runner)
    // Runs only after the content view is set, and only when the first rendering reports a freshly
    // created scope.
    if (lastRendering is MortarAndFlowRendering.WorkflowScopeCreated) {
      lastRendering.onContainerBuilt(scoped)
    }
  }

  private fun doSetContentView(
    activity: FragmentActivity,
    runner: WorkflowRunner<*>
  ) {
    // Every root view also gets the spinner and the accessibility scrubber attached.
    val viewRegistry = object : ViewRegistry by root.viewRegistry {
      // Builds the view through the root registry, then hands the same view to the spinner and the
      // accessibility scrubber before returning it.
      override fun <RenderingT : Any> buildView(
        initialRendering: RenderingT,
        initialContainerHints: ContainerHints,
        contextForNewView: Context,
        container: ViewGroup?
      ): View {
        val view = root.viewRegistry
          .buildView(initialRendering, initialContainerHints, contextForNewView, container)
        rootSpinner.setup(view)
        accessibilityScrubberSetup.takeView(view)
        return view
      }
    }

    val viewHints =
      ContainerHints(viewRegistry)
        .plus(ScreenSizeHint to device.currentScreenSize)
        .plus(RootViewBackPressedHandler to object : RootViewBackPressedHandler {
          override fun onBackPressed(view: View) = onRootBackPress(view)
        })
    // The context comes from the workflow scope, so views inflated inside the layout can look up
    // that Mortar scope.
    val container = WorkflowLayout(workflowScope!!.createContext(activity))
    container.id = R.id.container_layout
    // Only ShowScreen renderings reach the layout; other rendering types are filtered out, and
    // each screen is wrapped in an orientation-lock container.
    container.start(
      runner.renderings
        .filterIsInstance<MortarAndFlowRendering.ShowScreen>()
        .map { it.rendering }
        .map { OrientationLockContainerScreen(it) },
      viewHints.toViewEnvironment()
    )
    activity.setContentView(container)
    contentView = container
    // bodyView is the layout's first child, so it can be null if the layout has no child yet.
    viewPeeker(bodyView)
  }

  fun onActivityBackPressed() {
    onRootBackPress(bodyView)
  }

  private fun onRootBackPress(rootView: View?) {
    // With a null root view the dialog checks are skipped. Otherwise a cancelled glass dialog or a
    // view that handles back counts as success. Only then is Flow asked to go back. Example: no
    // glass, the view ignores back, Flow is at its first screen, so goBack gives false and the
    // activity finishes.
    val goBackSucceeded =
    // See if any dialog wants to handle back.
      if (rootView == null || !GlassConfirmController.instance()
          .maybeCancelAndRemoveGlass() && !HandlesBack.Helper.onBackPressed(rootView)
      ) {
        // If not, see if we have somewhere to go back to.
        workflowScope?.flow?.goBack() ?: false
      } else {
        true
      }

    if (!goBackSucceeded) {
      finish()
    }
  }

  // Delegates to defaultBackPressedHandler, which defaults to finishAfterTransition.
  fun finish() {
    defaultBackPressedHandler(activity)
  }
}
