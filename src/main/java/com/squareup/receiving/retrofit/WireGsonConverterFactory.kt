/*
 * Sends only Wire message types to a Gson-backed converter, and only when the service method
 * declares a JSON Accept header. Anything else returns null so Retrofit falls through to later
 * factories. Request and response lookups share the same check against the method annotations.
 */
package com.squareup.receiving.retrofit

import java.lang.reflect.Type
import shadow.com.google.gson.Gson
import shadow.com.squareup.wire.Message
import shadow.okhttp3.RequestBody
import shadow.okhttp3.ResponseBody
import shadow.retrofit2.Converter
import shadow.retrofit2.Retrofit
import shadow.retrofit2.converter.gson.GsonConverterFactory
import shadow.retrofit2.http.Headers

/**
 * A simple [Converter.Factory] that delegates to an actual [GsonConverterFactory]
 * but only for Wire generated messages with a JSON `Accept` header.
 */
class WireGsonConverterFactory(gson: Gson) : Converter.Factory() {
  /**
   * Built once from the injected Gson and reused for every lookup.
   */
  private val gsonFactory = GsonConverterFactory.create(gson)

  override fun requestBodyConverter(
      type: Type,
      parameterAnnotations: Array<out Annotation>,
      methodAnnotations: Array<out Annotation>,
      retrofit: Retrofit
  ): Converter<*, RequestBody>? {
    if (!isWireMessageWithJsonHeader(type, methodAnnotations)) {
      return null
    }

    return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
  }

  override fun responseBodyConverter(
      type: Type,
      annotations: Array<out Annotation>,
      retrofit: Retrofit
  ): Converter<ResponseBody, *>? {
    if (!isWireMessageWithJsonHeader(type, annotations)) {
      return null
    }

    return gsonFactory.responseBodyConverter(type, annotations, retrofit)
  }

  private fun isWireMessageWithJsonHeader(
    type: Type,
    annotations: Array<out Annotation>
  ): Boolean {
    if (!Message::class.java.isAssignableFrom(getRawType(type))) {
      return false
    }
    // Only the first @Headers annotation is read. A method without one, or whose headers lack a
    // case-insensitive "Accept: application/json" prefix, is declined.
    return (annotations.firstOrNull { it.annotationClass == Headers::class } as? Headers)?.value?.any {
      it.startsWith("Accept: application/json", true)
    } ?: false
  }
}
