/*
 * Lets Retrofit decode a body declared as a StandardResponse subclass by returning the converter
 * for its wrapped value type, found through findResponseType. Request bodies are never handled.
 */
package com.squareup.receiving.retrofit

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import shadow.okhttp3.RequestBody
import shadow.okhttp3.ResponseBody
import shadow.retrofit2.Converter
import shadow.retrofit2.Retrofit

/**
 * Extracts the value from a [StandardResponse] and finds a converter for it.
 */
class StandardResponseConverterFactory : Converter.Factory(), StandardResponseHelper {
  override fun responseBodyConverter(
    type: Type,
    annotations: Array<out Annotation>,
    retrofit: Retrofit
  ): Converter<ResponseBody, *>? {
    if (!isExpectedType(type)) {
      return null
    }

    // Looked up through Retrofit's whole factory chain, so a StandardResponse<Foo> subclass gets
    // whichever converter is registered for Foo.
    return retrofit.responseBodyConverter<Any?>(findResponseType(type), annotations)
  }

  override fun requestBodyConverter(
    type: Type,
    parameterAnnotations: Array<out Annotation>,
    methodAnnotations: Array<out Annotation>,
    retrofit: Retrofit
  ): Converter<*, RequestBody>? {
    return null
  }

  override fun Type.getRawTypeHelper(): Class<*> = getRawType(this)

  override fun ParameterizedType.getParameterUpperBound(): Type {
    return Converter.Factory.getParameterUpperBound(0, this)
  }
}
