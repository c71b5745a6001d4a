/*
 * Builds interface proxies whose calls return a zero or empty value for the method's declared
 * return type. The reified overload passes its type's class to the Class-taking one, whose handler
 * ignores arguments and matches only the return type, falling back to a zero-length array for
 * other arrays and null otherwise.
 */
package com.squareup.util

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * Creates a proxied instance of [T] that returns zero values of all its member functions.
 */
inline fun <reified T : Any> noop(): T = noop(T::class.java)

fun <T : Any> noop(clazz: Class<T>): T {
  // Proxy can only implement interfaces, so classes fail here with IllegalArgumentException.
  require(clazz.isInterface) { "Expected klass to be an interface: ${clazz.name}" }
  Proxy.newProxyInstance(
      clazz.classLoader,
        arrayOf<Class<*>>(clazz),
      InvocationHandler { _, method, _ ->
        when (method.returnType) {
          // Primitive returns need boxed zeros, since a proxy returning null for one throws
          // NullPointerException.
          Boolean::class.javaPrimitiveType -> false
          Byte::class.javaPrimitiveType -> 0.toByte()
          Short::class.javaPrimitiveType -> 0.toShort()
          Int::class.javaPrimitiveType -> 0
          Long::class.javaPrimitiveType -> 0L
          Float::class.javaPrimitiveType -> 0f
          Double::class.javaPrimitiveType -> 0.0
          Char::class.javaPrimitiveType -> 0.toChar()
          BooleanArray::class.java -> BooleanArray(0)
          ByteArray::class.java -> ByteArray(0)
          ShortArray::class.java -> ShortArray(0)
          IntArray::class.java -> IntArray(0)
          LongArray::class.java -> LongArray(0)
          FloatArray::class.java -> FloatArray(0)
          DoubleArray::class.java -> DoubleArray(0)
          CharArray::class.java -> CharArray(0)
          // Matching is exact, so a Collection or Iterable return type yields null.
          List::class.java -> emptyList<Any>()
          Set::class.java -> emptySet<Any>()
          Sequence::class.java -> emptySequence<Any>()
          Map::class.java -> emptyMap<Any, Any>()
          Void.TYPE -> Unit
          else -> method.returnType.takeIf { it.isArray }
              ?.let { array ->
                java.lang.reflect.Array.newInstance(array.componentType, 0)
              }
        }
      }
  ).also { @Suppress("UNCHECKED_CAST") return it as T }
}
