@file:JvmName("StandardResponseHelperKt")

package com.squareup.receiving.retrofit

import com.squareup.server.StandardResponse
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * @return Whether the given [Type] should be associated with this factory.
 */
fun StandardResponseHelper.isExpectedType(type: Type): Boolean {
  val standardResponse = StandardResponse::class.java
  val rawType = type.getRawTypeHelper()
  // Unrelated types return false so the factory is skipped. Abstract subtypes throw because they
  // cannot be constructed.
  return if (!standardResponse.isAssignableFrom(rawType)) {
    return false
  } else if (Modifier.isAbstract(rawType.modifiers)) {
    fail("$type should not be abstract")
  } else {
    true
  }
}

/**
 * Crashes with a descriptive message.
 */
fun StandardResponseHelper.fail(message: String): Nothing = throw IllegalArgumentException(message)

/**
 * Walks up the type hierarchy until it finds a parameterized type
 * to get the value type from.
 */
fun StandardResponseHelper.findResponseType(type: Type): Type {
  var currentType = type
  while (true) {
    // For class Foo : StandardResponse<Bar>, Foo is not parameterized. The loop moves to its
    // generic superclass StandardResponse<Bar> and returns Bar.
    when (currentType) {
      is ParameterizedType -> return currentType.getParameterUpperBound()
      // Reaching Any without a parameterized ancestor ends the loop with an exception.
      Any::class.java -> fail("Couldn't find response type")
      else -> {
        currentType = currentType.getRawTypeHelper().genericSuperclass!!
      }
    }
  }
}
