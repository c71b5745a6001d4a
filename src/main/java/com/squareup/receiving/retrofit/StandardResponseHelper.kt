/*
 * Abstracts the reflection calls that the StandardResponse lookup functions need.
 */
package com.squareup.receiving.retrofit

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

interface StandardResponseHelper {
  fun ParameterizedType.getParameterUpperBound(): Type
  fun Type.getRawTypeHelper(): Class<*>
}
