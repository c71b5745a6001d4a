/*
 * Lets Retrofit methods return Optional<T> by reusing the converter Retrofit already has for T.
 * The response hook checks the raw type and its type argument, fetches that inner converter and
 * wraps its output; request bodies are always declined.
 */
package com.squareup.receiving.retrofit

import com.squareup.util.Optional
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import shadow.okhttp3.RequestBody
import shadow.okhttp3.ResponseBody
import shadow.retrofit2.Converter
import shadow.retrofit2.Retrofit

/**
 * Converter that handles [Optional] response types. Looks up the converter for the
 * parameterized type and wraps its result in an [Optional].
 */
class OptionalConverterFactory : Converter.Factory() {
  override fun requestBodyConverter(
    type: Type,
    parameterAnnotations: Array<Annotation>,
    methodAnnotations: Array<Annotation>,
    retrofit: Retrofit
  ): Converter<*, RequestBody>? = null

  override fun responseBodyConverter(
    type: Type,
    annotations: Array<Annotation>,
    retrofit: Retrofit
  ): Converter<ResponseBody, Any>? {
    if (getRawType(type) != Optional::class.java) {
      return null
    }

    // A raw Optional has no type argument to look up, so it is declined.
    if (type !is ParameterizedType) {
      return null
    }
    val delegate =
        retrofit.responseBodyConverter<Any>(
            getParameterUpperBound(0, type),
            annotations
        )

    return delegate?.let { converter ->
      object : Converter<ResponseBody, Any> {
        // A null from the inner converter becomes an empty Optional rather than a null result.
        override fun convert(value: ResponseBody): Any? = Optional.ofNullable(converter.convert(value))
      }
    }
  }
}
