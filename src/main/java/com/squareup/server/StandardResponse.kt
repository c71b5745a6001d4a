/*
 * Exposes one server response as Rx Singles, suspending calls or blocking results, each either
 * split into success and failure or as a full received response. Every public method hands the
 * Factory a bound reference to isSuccessful, so subclasses supply only the success rule while the
 * Factory produces the results.
 */
package com.squareup.server

import com.squareup.receiving.ReceivedResponse
import com.squareup.receiving.SuccessOrFailure
import io.reactivex.Single

/**
 * Exposes a server response in several forms, using [isSuccessful] to tell
 * success from failure.
 */
abstract class StandardResponse<R : Any>(
    private val factory: Factory<R>
) {

    /**
     * Classifies a received response body, and the Factory applies this rule to choose between
     * success and failure.
     */
    protected abstract fun isSuccessful(response: R): Boolean

    fun successOrFailure(): Single<SuccessOrFailure<R>> =
        factory.successOrFailure(this::isSuccessful)

    fun receivedResponse(): Single<ReceivedResponse<R>> =
        factory.receivedResponse(this::isSuccessful)

    suspend fun awaitSuccessOrFailure(): SuccessOrFailure<R> =
        factory.awaitSuccessOrFailure(this::isSuccessful)

    suspend fun awaitReceivedResponse(): ReceivedResponse<R> =
        factory.awaitReceivedResponse(this::isSuccessful)

    fun blockingSuccessOrFailure(): SuccessOrFailure<R> =
        factory.blockingSuccessOrFailure(this::isSuccessful)

    fun blocking(): ReceivedResponse<R> =
        factory.blocking(this::isSuccessful)

    /**
     * Each member receives the success predicate on every call instead of storing it.
     */
    interface Factory<R : Any> {
        fun successOrFailure(successOrFailure: (R) -> Boolean): Single<SuccessOrFailure<R>>
        fun receivedResponse(successOrFailure: (R) -> Boolean): Single<ReceivedResponse<R>>
        suspend fun awaitSuccessOrFailure(successOrFailure: (R) -> Boolean): SuccessOrFailure<R>
        suspend fun awaitReceivedResponse(successOrFailure: (R) -> Boolean): ReceivedResponse<R>
        fun blockingSuccessOrFailure(successOrFailure: (R) -> Boolean): SuccessOrFailure<R>
        fun blocking(successOrFailure: (R) -> Boolean): ReceivedResponse<R>
    }
}
