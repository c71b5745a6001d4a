package com.squareup.receiving

import com.squareup.receiving.SuccessOrFailure.HandleSuccess
import com.squareup.receiving.SuccessOrFailure.ShowFailure
import com.squareup.util.rx2.Rx2RetryStrategies
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Type to help a receiving chain model failure behavior present in every feature.
 *
 * - If the call is successful (i.e. a network error or client rejection has NOT occurred),
 *   the result is a [HandleSuccess]; otherwise it is a [ShowFailure], and we must show the
 *   user an error message within our presentation layer.
 */
sealed class SuccessOrFailure<out T : Any> {
  /**
   * Handles the received response by calling the appropriate function.
   */
  abstract fun handle(
    onSuccess: Consumer<in T>,
    onFailure: Consumer<in ShowFailure<T>>
  )

  /**
   * Maps the successful response, or the response carried by a failure, with [mapper].
   */
  fun <S : Any> map(mapper: (T) -> S): SuccessOrFailure<S> =
    when (this) {
      is HandleSuccess -> HandleSuccess(mapper(this.response))
      is ShowFailure -> ShowFailure(this.received.map(mapper))
    }

  /**
   * The response of a [HandleSuccess] or of a rejected [ShowFailure]; null otherwise.
   */
  val okayResponse: T?
    get() {
      return when (this) {
        is HandleSuccess -> response
        is ShowFailure -> (received as? ReceivedResponse.Okay.Rejected)?.response
      }
    }

  /**
   * The response is accepted.
   * We can get it with [response].
   */
  data class HandleSuccess<out T : Any>(val response: T) : SuccessOrFailure<T>() {
    override fun handle(
      onSuccess: Consumer<in T>,
      onFailure: Consumer<in ShowFailure<T>>
    ) = onSuccess.accept(response)
  }

  /**
   * The response was rejected or the call ended in an error.
   *
   * You can get the associated received response should you want to show an error message.
   */
  data class ShowFailure<out T : Any>(val received: ReceivedResponse<T>) :
    SuccessOrFailure<T>() {

    override fun handle(onSuccess: Consumer<in T>, onFailure: Consumer<in ShowFailure<T>>) =
      onFailure.accept(this)

    /**
     * This is initialized eagerly, so wrapping Okay.Accepted in a ShowFailure throws at
     * construction. toSuccessOrFailure sends Accepted to HandleSuccess instead.
     */
    val retryable: Boolean = when (received) {
      is ReceivedResponse.Error -> received.retryable
      is ReceivedResponse.Okay.Rejected -> false
      is ReceivedResponse.Okay.Accepted -> throw IllegalArgumentException()
    }
  }

  companion object {
    /**
     * Filters out the [ShowFailure] part of [SuccessOrFailure].
     */
    fun <T : Any> Observable<SuccessOrFailure<T>>.filterSuccess(): Observable<T> =
      compose(SuccessOrFailure.filterSuccess())

    /**
     * ofType drops the type argument, so the response is cast back to T.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> filterSuccess() = ObservableTransformer<SuccessOrFailure<T>, T> { upstream ->
      upstream.ofType(HandleSuccess::class.java).map { it.response as T }
    }

    /**
     * If this is a [HandleSuccess] whose response does not pass the [isSuccessful] predicate,
     * it is turned into a [ShowFailure] of a rejected response.
     */
    @JvmStatic
    fun <T : Any> SuccessOrFailure<T>.rejectIfNot(isSuccessful: (T) -> Boolean): SuccessOrFailure<T> =
      if (this !is HandleSuccess) {
        // Failures pass through unchanged. The predicate is only applied to accepted responses.
        this
      } else {
        if (!isSuccessful(response)) {
          // Rejected is not Accepted, so toSuccessOrFailure wraps it in a ShowFailure.
          ReceivedResponse.Okay.Rejected(response).toSuccessOrFailure()
        } else {
          this
        }
      }
  }
}

/**
 * Only Accepted becomes HandleSuccess. Rejected and every Error become ShowFailure.
 */
fun <T : Any> ReceivedResponse<T>.toSuccessOrFailure() = when (this) {
  is ReceivedResponse.Okay.Accepted -> HandleSuccess(response)
  else -> ShowFailure(this)
}

/**
 * Retries with exponential backoff, at most [numRetries] times, while the result is a
 * retryable [ShowFailure]. Once the retries are used up, the last [ShowFailure] is returned.
 */
fun <T : Any> Single<SuccessOrFailure<T>>.retryExponentialBackoff(
  numRetries: Int,
  delay: Long,
  timeUnit: TimeUnit,
  scheduler: Scheduler
): Single<SuccessOrFailure<T>> = map {
  // Exit the chain with [ShowFailureRetryException] to a [onErrorReturn] to return [ShowFailure].
  if (it is ShowFailure && it.retryable) {
    // Turning a retryable failure into an error makes retryWhen resubscribe upstream and run the
    // call again.
    throw ShowFailureRetryException(it)
  } else {
    it
  }
}
  .retryWhen(
    Rx2RetryStrategies.exponentialBackoffThenErrorFlowable(
      numRetries, delay, timeUnit, scheduler
    ) {
      // Only failures raised above are eligible for backoff retries.
      it is ShowFailureRetryException
    }
  )
  .onErrorReturn {
    // Unrelated errors are rethrown so subscribers still see them as errors.
    if (it !is ShowFailureRetryException) {
      throw it
    }
    // The exception stores the failure without its type argument, so it is cast back.
    @Suppress("UNCHECKED_CAST")
    it.showFailure as ShowFailure<T>
  }
