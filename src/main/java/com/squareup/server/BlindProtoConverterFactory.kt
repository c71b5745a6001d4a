/*
 * A Retrofit converter factory that moves bodies as raw bytes without parsing: responses are read
 * whole into a byte array, and byte arrays are sent as request bodies.
 */
package com.squareup.server

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Passes request and response bodies through as raw byte arrays.
 */
class BlindProtoConverterFactory : Converter.Factory() {
  override fun responseBodyConverter(
    type: Type,
    annotations: Array<out Annotation>,
    retrofit: Retrofit
  ): Converter<ResponseBody, ByteArray>? {
    // Returning null for any type other than a GenericArrayType of primitive byte lets Retrofit
    // try the next factory.
    if ((type as? GenericArrayType)?.genericComponentType != Byte::class.javaPrimitiveType) {
      return null
    }
    return Converter<ResponseBody, ByteArray> { it.bytes() }
  }

  override fun requestBodyConverter(
    type: Type,
    parameterAnnotations: Array<out Annotation>,
    methodAnnotations: Array<out Annotation>,
    retrofit: Retrofit
  ): Converter<ByteArray, RequestBody>? {
    if ((type as? GenericArrayType)?.genericComponentType != Byte::class.javaPrimitiveType) {
      return null
    }
    // A null media type sends the body with no Content-Type.
    return Converter<ByteArray, RequestBody> { RequestBody.create(null, it) }
  }
}
