package com.squareup.queue

import com.squareup.queue.retrofit.RetrofitTask
import com.squareup.receiving.ReceivedResponse
import com.squareup.server.CancelableSquareCallback
import com.squareup.server.SimpleResponse
import com.squareup.server.SquareCallback
import com.squareup.thread.Main
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleTransformer
import javax.inject.Inject
import shadow.com.squareup.mortar.disposeOnExit
import shadow.mortar.MortarScope

/**
 * A [RetrofitTask] designed to work with the Retrofit2 Rx2 interfaces.
 */
abstract class Retrofit2Task<R : SimpleResponse, U : Any> : RetrofitTask<U> {

  /**
   * Excluded from serialization, so it must be injected again after the task is restored.
   */
  @Transient @Inject @Main lateinit var mainScheduler: Scheduler

  // Set on inject, cleared when the request is disposed or terminates.
  @Transient private var scope: MortarScope? = null

  final override fun execute(callback: SquareCallback<SimpleResponse>) {
    val cancelableSquareCallback = CancelableSquareCallback(callback)

    // inject must run before execute, or the scope is null and this throws
    // IllegalArgumentException.
    val scope = requireNotNull(scope)
    // When the scope exits, the subscription is disposed and doOnDispose reports a client error to
    // the callback.
    receivedResponse()
        .map { receivedResponse -> receivedResponse.map { handleResponseOnMainThread(it) } }
        .doOnDispose {
          // If this task is disposed, report a client error to the callback.
          // The status code is an arbitrary choice.
          cancelableSquareCallback.clientError(SimpleResponse(false), 418)

          // Nulls out the scope.
          this@Retrofit2Task.scope = null
        }
        .doAfterTerminate {
          // Don't need the scope anymore, null it out.
          this@Retrofit2Task.scope = null
        }
        // Dispose on the main scheduler.
        .unsubscribeOn(mainScheduler)
        .subscribe(cancelableSquareCallback::accept, cancelableSquareCallback::unexpectedError)
        .disposeOnExit(scope)
  }

  protected abstract fun receivedResponse(): Single<ReceivedResponse<R>>

  /**
   * Maps each response of [receivedResponse] before it is passed to the callback.
   * Subclasses can override this.
   */
  protected open fun handleResponseOnMainThread(response: R): SimpleResponse = response

  protected abstract fun injectTask(
    component: U,
    scope: MortarScope
  )

  /**
   * Injects dependencies.
   */
  final override fun inject(
    component: U,
    scope: MortarScope
  ) {
    // Set before injectTask so execute can bind the subscription to this scope.
    this.scope = scope
    injectTask(component, scope)
  }

  protected fun successfulResponse(success: Boolean): ReceivedResponse<SimpleResponse> =
    ReceivedResponse.Okay.Accepted(SimpleResponse(success))

  /**
   * Maps any [ReceivedResponse] to a [SimpleResponse] whose success tells whether it was
   * a [ReceivedResponse.Okay.Accepted] response.
   */
  protected fun <T : Any> noRetryOnFailure(): SingleTransformer<ReceivedResponse<T>, ReceivedResponse<SimpleResponse>> {
    // Only emitted responses are mapped, Accepted to true and all others to false; errors from the
    // source pass through unchanged.
    return SingleTransformer { single ->
      single.map { response ->
        successfulResponse(response is ReceivedResponse.Okay.Accepted)
      }
    }
  }
}
