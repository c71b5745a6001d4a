/*
 * Runs a workflow and exposes it through RxJava. The public runAsRx overloads turn props into a
 * StateFlow provider and pass it to the private overload, which builds a host around a supervised
 * coroutine scope. Renderings come from renderWorkflowIn, started with async, and outputs go
 * through a channel. Both Rx streams end when a CompletableSubject reports that the scope finished
 * or failed, and cancel() cancels that scope. The stateIn helper turns a cold Flow into a
 * StateFlow once its first value arrives.
 */
package shadow.com.squareup.workflow.rx2

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.rx2.asFlowable
import kotlinx.coroutines.rx2.asObservable
import shadow.com.squareup.workflow1.RenderingAndSnapshot
import shadow.com.squareup.workflow1.TreeSnapshot
import shadow.com.squareup.workflow1.Workflow
import shadow.com.squareup.workflow1.renderWorkflowIn

/**
 * Runs [workflow] as a root workflow, exposing the result of the rendering pass as an
 * [RxWorkflow1Host].
 *
 * @param props Values to pass as [Workflow.render]'s `props` argument.
 */
fun <PropsT, OutputT : Any, RenderingT : Any> runAsRx(
  props: Flow<PropsT>,
  workflow: Workflow<PropsT, OutputT, RenderingT>,
  snapshot: TreeSnapshot? = null,
  context: CoroutineContext
): RxWorkflow1Host<OutputT, RenderingT> = runAsRx({ props.stateIn(this) }, workflow, snapshot, context)

/**
 * Runs [workflow] as a root workflow, exposing the result of the rendering pass as an
 * [RxWorkflow1Host].
 *
 * @param props [StateFlow] to use for props updates.
 */
fun <PropsT, OutputT : Any, RenderingT : Any> runAsRx(
  props: StateFlow<PropsT>,
  workflow: Workflow<PropsT, OutputT, RenderingT>,
  snapshot: TreeSnapshot? = null,
  context: CoroutineContext
): RxWorkflow1Host<OutputT, RenderingT> = runAsRx({ props }, workflow, snapshot, context)

/**
 * propsProvider runs inside scope.async, so this returns at once instead of waiting for the first
 * props value.
 */
private fun <PropsT, OutputT : Any, RenderingT : Any> runAsRx(
  propsProvider: suspend CoroutineScope.() -> StateFlow<PropsT>,
  workflow: Workflow<PropsT, OutputT, RenderingT>,
  snapshot: TreeSnapshot? = null,
  context: CoroutineContext
): RxWorkflow1Host<OutputT, RenderingT> =
  object : RxWorkflow1Host<OutputT, RenderingT> {
    // This is the single end signal for both streams: it completes on normal or cancelled shutdown
    // and fails with the first cause that isn't a cancellation.
    val scopeResult: CompletableSubject = CompletableSubject.create()

    val exceptionHandler: CoroutineExceptionHandler =
      object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
          context: CoroutineContext,
          exception: Throwable
        ) {
          // Report the first cause that isn't a cancellation, if there is one.
          val e = generateSequence(exception) { it.cause }
            .firstOrNull { it !is CancellationException }
          // e is null when every link in the cause chain is a cancellation, as after cancel(), and
          // that is treated as a normal end.
          if (e == null) {
            scopeResult.onComplete()
          } else {
            scopeResult.onError(e)
          }
        }
      }

    // exceptionHandler is leftmost, so a handler already in context replaces it. The SupervisorJob
    // is a child of the context's Job, if there is one, so cancelling that parent also stops this
    // host.
    val scope: CoroutineScope = CoroutineScope(exceptionHandler + context + SupervisorJob(context[Job]))
        .apply {
          // The !! holds because SupervisorJob always puts a Job in the context.
          coroutineContext[Job]!!.invokeOnCompletion {
            scopeResult.onComplete()
          }
        }

    // This channel has no buffer, so each send from onOutput suspends until a collector of outputs
    // receives the value.
    val outputsChannel: Channel<OutputT> = Channel()

    val deferredRenderings: Deferred<StateFlow<RenderingAndSnapshot<RenderingT>>> =
      scope.async {
        renderWorkflowIn(
          workflow,
          scope,
          propsProvider(scope),
          snapshot ?: TreeSnapshot.NONE,
          onOutput = outputsChannel::send
        )
      }

    // A new Observable is built on each read. It ends when scopeResult completes and fails when
    // scopeResult fails.
    override val renderingsAndSnapshots: Observable<RenderingAndSnapshot<RenderingT>>
      get() = deferredRenderings.flatMap { it }
          .asObservable()
          .takeUntil(scopeResult.toObservable<Nothing>())

    // share() keeps a single collection of the channel, so each output reaches every current
    // subscriber.
    override val outputs: Flowable<OutputT> =
      outputsChannel.receiveAsFlow().asFlowable()
          .takeUntil(scopeResult.toFlowable<Nothing>())
          .share()

    // Cancelling the scope's Job triggers invokeOnCompletion, which completes scopeResult and ends
    // both streams.
    override fun cancel() {
      scope.cancel("RxWorkflowHost was cancelled")
    }
  }

@ExperimentalCoroutinesApi
private suspend fun <T> Flow<T>.stateIn(scope: CoroutineScope): StateFlow<T> {
  // This suspends until upstream emits once. An upstream that ends empty makes await throw
  // NoSuchElementException.
  val def = CompletableDeferred<StateFlow<T>>()
  scope.launchSharingDeferred(upstream = this, result = def)
  return def.await()
}

@ExperimentalCoroutinesApi
private fun <T> CoroutineScope.launchSharingDeferred(
  upstream: Flow<T>,
  result: CompletableDeferred<StateFlow<T>>
) {
  // The collector stays alive in scope, so later upstream values keep updating the shared
  // StateFlow.
  launch {
    var state: MutableStateFlow<T>? = null
    // The first value creates the shared state and completes [result]; later values update it.
    upstream.collect { value ->
      state?.let { it.value = value }
        ?: MutableStateFlow(value).also {
          result.complete(it)
          state = it
        }
    }
    // For an empty upstream, state is still null here, and this completion wakes the waiting
    // stateIn.
    if (state == null) result.completeExceptionally(NoSuchElementException())
  }
}
