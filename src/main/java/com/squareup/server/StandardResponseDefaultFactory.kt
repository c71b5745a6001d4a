/*
 * Runs a stored Retrofit call and turns the reply into a ReceivedResponse, or into a
 * SuccessOrFailure, in blocking, suspending and RxJava Single forms. Each path runs a fresh clone
 * of the stored call, so the factory can run it repeatedly. Successful HTTP bodies go to
 * ReceivedResponse.accept with the caller's predicate. Other statuses are converted by
 * ReceivedResponseHelper using the retrofit, type and annotations, and an IOException becomes
 * NetworkError. The SuccessOrFailure variants also notify sessionExpiredHandler on the main
 * scheduler or dispatcher.
 */
package com.squareup.server

import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.ReceivedResponseHelper
import com.squareup.receiving.SuccessOrFailure
import com.squareup.receiving.toSuccessOrFailure
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.IOException
import java.lang.annotation.Annotation
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.rxSingle
import kotlinx.coroutines.suspendCancellableCoroutine
import shadow.retrofit2.Call
import shadow.retrofit2.Retrofit
import shadow.retrofit2.awaitResponse

/**
 * Default implementation of [StandardResponse.Factory].
 */
internal class StandardResponseDefaultFactory<out R : Any> private constructor(
  private val mainScheduler: Scheduler,
  private val mainDispatcher: CoroutineDispatcher,
  private val networkResponseType: Type,
  private val retrofit: Retrofit,
  private val annotations: Array<Annotation>,
  private val call: Call<R>,
  private val sessionExpiredHandler: SessionExpiredHandler
) : StandardResponse.Factory<R> {

  companion object {
    /**
     * Builds a factory from the given parts and passes it to the reflected constructor of the
     * StandardResponse subtype, so that constructor must take a single factory argument;
     * reflection exceptions from newInstance reach the caller.
     */
    fun <R : Any, S : StandardResponse<R>> createStandardResponse(
      constructor: Constructor<S>,
      mainScheduler: Scheduler,
      mainDispatcher: CoroutineDispatcher,
      networkResponseType: Type,
      retrofit: Retrofit,
      annotations: Array<Annotation>,
      call: Call<R>,
      sessionExpiredHandler: SessionExpiredHandler
    ): S {
      return constructor.newInstance(
        StandardResponseDefaultFactory(
          mainScheduler,
          mainDispatcher,
          networkResponseType,
          retrofit,
          annotations,
          call,
          sessionExpiredHandler
        )
      )
    }
  }

  /**
   * The coroutine starts on mainDispatcher only when the Single is subscribed, and each
   * subscription runs its own cloned call.
   */
  override fun receivedResponse(successOrFailure: (R) -> Boolean): Single<ReceivedResponse<R>> =
    rxSingle(mainDispatcher) {
      awaitReceivedResponse(successOrFailure)
    }

  override fun successOrFailure(
    successOrFailure: (R) -> Boolean
  ): Single<SuccessOrFailure<R>> =
    rxSingle(mainDispatcher) {
      awaitSuccessOrFailure(successOrFailure)
    }

  override fun blocking(successOrFailure: (R) -> Boolean): ReceivedResponse<R> {
    return try {
      // Cloning is needed because a Retrofit Call can be executed only once, so the stored call
      // serves as a template; execute blocks the calling thread.
      val response = call.clone()
        .execute()

      if (response.isSuccessful) {
        // A successful response with a null body throws IllegalArgumentException, which escapes
        // because only IOException is caught.
        ReceivedResponse.accept(
          successOrFailure,
          response.body() ?: throw IllegalArgumentException(
            "The body should not be null. If it's nullable, then consider using Optional " +
              "for your response type."
          )
        )
      } else {
        ReceivedResponseHelper.fromUnsuccessfulResponse(
          response, retrofit, networkResponseType,
          annotations
        )
      }
    } catch (e: IOException) {
      ReceivedResponse.Error.NetworkError
    }
  }

  override fun blockingSuccessOrFailure(
    successOrFailure: (R) -> Boolean
  ): SuccessOrFailure<R> {
    val receivedResponse = blocking(successOrFailure)
    // Session expiry is still returned as a value here; the handler is only notified
    // asynchronously on the main scheduler.
    if (receivedResponse is ReceivedResponse.Error.SessionExpired) {
      mainScheduler.scheduleDirect { sessionExpiredHandler.postSessionExpired() }
    }
    return receivedResponse.toSuccessOrFailure()
  }

  override suspend fun awaitSuccessOrFailure(successOrFailure: (R) -> Boolean): SuccessOrFailure<R> {
    val receivedResponse = awaitReceivedResponse(successOrFailure)
    return if (receivedResponse is ReceivedResponse.Error.SessionExpired) {
      coroutineScope {
        launch(mainDispatcher) {
          sessionExpiredHandler.postSessionExpired()
        }
        // Suspends until the enclosing coroutine is cancelled, so callers get no result for an
        // expired session.
        suspendCancellableCoroutine { /* never returns */ }
      }
    } else {
      receivedResponse.toSuccessOrFailure()
    }
  }

  override suspend fun awaitReceivedResponse(
    successOrFailure: (R) -> Boolean
  ): ReceivedResponse<R> {
    return try {
      // awaitResponse suspends rather than blocking the dispatcher thread.
      val response = call.clone().awaitResponse()

      if (response.isSuccessful) {
        ReceivedResponse.accept(
          successOrFailure,
          response.body() ?: throw IllegalArgumentException(
            "The body should not be null. If it's nullable, then consider using Optional" +
              " for your response type."
          )
        )
      } else {
        ReceivedResponseHelper.fromUnsuccessfulResponse(
          response, retrofit, networkResponseType,
          annotations
        )
      }
    } catch (e: IOException) {
      ReceivedResponse.Error.NetworkError
    }
  }
}
