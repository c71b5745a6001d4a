package com.squareup.container.inversion

import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.container.BootstrapTreeKey
import com.squareup.container.ContainerTreeKey
import com.squareup.container.bootstrap
import io.reactivex.Observable
import shadow.flow.Dispatcher
import shadow.flow.Flow
import shadow.flow.History
import shadow.mortar.MortarScope
import shadow.mortar.Scoped

class FlowRunner(
  val flow: Flow
) : Scoped {

  private lateinit var scope: MortarScope

  /**
   * The dispatcher uses this scope for bootstrapping, so a traversal before onEnterScope fails on
   * the lateinit.
   */
  override fun onEnterScope(scope: MortarScope) {
    this.scope = scope
  }

  val nextHistory: Observable<History>
    get() {
      // Nothing is emitted before start. switchMap follows only the latest source.
      return nextHistorySource.switchMap { it }
    }

  private val nextHistorySource = BehaviorRelay.create<Observable<History>>()

  internal fun start() {
    // Calling start again replaces the source. The previous dispatcher is removed once it is
    // unsubscribed.
    nextHistorySource.accept(makeDispatcher())
  }

  /**
   * Emits each destination history of [flow]. The dispatcher is installed on [flow] when
   * subscribed and removed again when the subscription is cancelled; the latest history is
   * shared among subscribers.
   */
  private fun makeDispatcher() = Observable.create<History> { emitter ->

    val dispatcher = Dispatcher { traversal, callback ->
      emitter.onNext(traversal.destination)
      // bootstrap the scope when the new top key asks for it
      (traversal.destination.top<Any>() as? BootstrapTreeKey)?.let { key ->
        scope.bootstrap(key as ContainerTreeKey)
      }
      // Each traversal completes synchronously, after emitting and bootstrapping.
      callback.onTraversalCompleted()
    }

    flow.setDispatcher(dispatcher)

    // Because of refCount, the dispatcher stays installed only while at least one subscriber
    // remains.
    emitter.setCancellable { flow.removeDispatcher(dispatcher) }
  }.replay(1).refCount().distinctUntilChanged()

  override fun onExitScope() {}

  companion object {
    val SERVICE_NAME: String = FlowRunner::class.java.name
  }

}

fun MortarScope.Builder.withFlowRunner(flow: Flow): MortarScope.Builder {
  // The flow is also registered under a fixed name so that MortarScope.flow can look it up.
  return this.withService(FlowRunner.SERVICE_NAME, FlowRunner(flow))
      .withService("shadow.flow.Flow.FLOW_SERVICE", flow)
}

val MortarScope.flowRunner: FlowRunner
  get() {
    return getService(FlowRunner.SERVICE_NAME)
  }

val MortarScope.flow: Flow
  get() {
    return getService("shadow.flow.Flow.FLOW_SERVICE")
  }
