/*
 * Adapts Retrofit calls whose return type is a concrete StandardResponse subclass. get() checks
 * the type and resolves the constructor and wrapped value type once. Each adapt() then hands them,
 * with the schedulers, session handler and raw call, to StandardResponseDefaultFactory.
 */
package com.squareup.receiving.retrofit

import com.squareup.server.SessionExpiredHandler
import com.squareup.server.StandardResponse
import com.squareup.server.StandardResponseDefaultFactory
import com.squareup.server.findConstructor
import io.reactivex.Scheduler
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineDispatcher
import shadow.retrofit2.Call
import shadow.retrofit2.CallAdapter
import shadow.retrofit2.Retrofit

/**
 * Handles creating a [StandardResponse] for the remote.
 */
class StandardResponseCallAdapterFactory(
    private val mainScheduler: Scheduler,
    private val mainDispatcher: CoroutineDispatcher,
    private val sessionExpiredHandler: SessionExpiredHandler
) : CallAdapter.Factory(), StandardResponseHelper {
  override fun get(
    returnType: Type,
    annotations: Array<Annotation>,
    retrofit: Retrofit
  ): CallAdapter<*, StandardResponse<*>>? {
    // Unrelated types return null so Retrofit tries later adapters. Abstract subclasses throw
    // inside isExpectedType instead.
    if (!isExpectedType(returnType)) {
      return null
    }

    @Suppress("UNCHECKED_CAST")
    val rawType = returnType.getRawTypeHelper() as Class<StandardResponse<Any>>
    // Resolved in get(), so a missing constructor fails while the adapter is being built, not on
    // each call.
    val ctor = rawType.findConstructor() ?: fail("$returnType requires a public constructor with ${StandardResponse.Factory::class.java} as its only argument.")
    val type = findResponseType(returnType)
    @Suppress("UNCHECKED_CAST")
    return object : CallAdapter<Any, StandardResponse<*>> {
      // Retrofit picks the body converter from this full StandardResponse type, which
      // StandardResponseConverterFactory can map to the inner value type.
      override fun responseType() = returnType

      override fun adapt(call: Call<Any>): StandardResponse<*> {
        return StandardResponseDefaultFactory.createStandardResponse(
            ctor, mainScheduler, mainDispatcher, type, retrofit, annotations, call as Call<Any?>,
            sessionExpiredHandler
        )
      }
    }
  }

  override fun Type.getRawTypeHelper(): Class<*> = getRawType(this)

  override fun ParameterizedType.getParameterUpperBound(): Type {
    return CallAdapter.Factory.getParameterUpperBound(0, this)
  }
}
