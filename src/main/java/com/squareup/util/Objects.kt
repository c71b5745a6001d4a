package com.squareup.util

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Arrays

/**
 * The identity check covers both null and the same instance before equals is called.
 */
fun <T> equal(
  a: T?,
  b: T?
) = a === b || (a != null && a == b)

fun <T : Comparable<T>> eq(
  left: T?,
  right: T?
) = if (left == null || right == null) {
  // Two nulls are equal, and one null never equals a value.
  left == right
} else {
  // Uses compareTo rather than equals, so BigDecimal 1.0 and 1.00 count as equal.
  left.compareTo(right) == 0
}

fun hashCode(vararg objects: Any?): Int {
  // The result depends on argument order, and null entries hash as 0.
  return Arrays.hashCode(objects)
}

fun <T : Comparable<T>> compare(
  a: T?,
  b: T?
) = when {
  // Null sorts before any value: compare(null, 1) is -1 and compare(null, null) is 0.
  a == null -> if (b == null) 0 else -1
  b == null -> 1
  else -> a.compareTo(b)
}

/** Invokes this method, rethrowing the target exception of an [InvocationTargetException]. */
fun Method.invokeMethodRethrowing(
  receiver: Any?,
  args: Array<out Any?>?
): Any? {
  try {
    // A proxy handler passes null args for methods with no parameters.
    return if (args == null) invoke(receiver) else invoke(receiver, *args)
  } catch (e: InvocationTargetException) {
    // Unwrap so callers see the method's own exception rather than the reflection wrapper.
    throw e.targetException
  }
}

/**
 * Uses reflection to get the name of the class, including its enclosing
 * class if it's a member class.
 */
fun getHumanClassName(obj: Any): String {
  val c = obj::class.java
  var simpleName = c.simpleName

  // Only one enclosing level is added: Outer.Middle.Inner yields "Middle.Inner".
  if (c.isMemberClass) {
    val declaringClass = c.declaringClass
    simpleName = "${declaringClass.simpleName}.$simpleName"
  }

  return simpleName
}

/** Sets the value of `receiver`'s field defined by `objectClass`. */
fun setField(
  receiver: Any,
  objectClass: Class<*>,
  fieldName: String,
  value: Any
) {
  // getDeclaredField looks only at objectClass itself, not its superclasses, and throws
  // NoSuchFieldException if the field is absent. Setting isAccessible lets private fields be
  // written.
  objectClass.getDeclaredField(fieldName).apply {
    isAccessible = true

    set(receiver, value)
  }
}

/**
 * Returns `true` if the object's class or any of its super-types inherit the
 * given annotation.
 *
 * Note: this extension only works on [Retention.RUNTIME] annotations.
 */
inline fun <reified T : Annotation> isAnnotated(obj: Any?): Boolean =
  isAnnotated(obj, T::class.java)

/**
 * Returns `true` if the object's class or any of its super-types inherit the
 * given [annotation].
 *
 * Note: this extension only works on [Retention.RUNTIME] annotations.
 */
fun isAnnotated(obj: Any?, annotation: Class<out Annotation>): Boolean =
    obj?.javaClass?.isAnnotated(annotation) ?: false

inline fun <reified T : Annotation> Class<*>.isAnnotated(): Boolean =
  this.isAnnotated(T::class.java)

fun Class<*>.isAnnotated(annotation: Class<out Annotation>): Boolean =
    this.isAnnotationPresent(annotation)

inline fun <reified T : Annotation> Class<*>.getAnnotation(): T? =
  getAnnotation(T::class.java)

/**
 * Returns `true` if the object's class or any of its super-types inherit the
 * any of the given [annotations].
 *
 * Note: this extension only works on [Retention.RUNTIME] annotations.
 */
fun isAnnotatedWithAny(obj: Any?, vararg annotations: Class<out Annotation>): Boolean =
    obj?.javaClass?.isAnnotatedWithAny(*annotations) ?: false

/**
 * Returns `true` if the object's class or any of its super-types inherit the
 * any of the given [annotations].
 *
 * Note: this extension only works on [Retention.RUNTIME] annotations.
 */
fun Class<*>.isAnnotatedWithAny(vararg annotations: Class<out Annotation>) =
    annotations.any { this.isAnnotated(it) }

/** @see [Class.isInstance] */
fun isInstance(obj: Any?, vararg types: Class<*>): Boolean =
    obj != null && types.any { it.isInstance(obj) }

/** @return enum name, or `null` if is `null`. */
fun <T : Enum<T>> nameOrNull(maybeEnum: T?): String? = maybeEnum?.name

private fun formatMethodDescription(
  type: Class<*>,
  method: Method,
  args: Array<out Any>?
) =
  "${type.name}.${method.name}(${args?.joinToString()})"

/**
 * Returns a proxied instance of [T] that throws [UnsupportedOperationException] when any of its
 * methods are called, optionally appending [message] to the exception message.
 */
inline fun <reified T : Any> allMethodsThrowUnsupportedOperation(message: String? = null) =
  allMethodsThrowUnsupportedOperation(T::class.java, message)

/**
 * Returns a proxied instance of [klass] that throws [UnsupportedOperationException] when any of its
 * methods are called, optionally appending [message] to the exception message.
 *
 * @param includeCreatorInStackTrace If true, adds an extra exception with a stack trace from where
 * this method was called.
 */
@JvmOverloads
fun <T : Any> allMethodsThrowUnsupportedOperation(
  klass: Class<T>,
  message: String? = null,
  includeCreatorInStackTrace: Boolean = true
): T {
  require(klass.isInterface) { "Expected klass to be an interface: ${klass.name}" }
  val proxyCreator = if (includeCreatorInStackTrace) {
    // Created here rather than in the handler, so its stack trace points at the code that built
    // the proxy.
    ProxyCreatorTraceException()
  } else {
    null
  }

  Proxy.newProxyInstance(
      klass.classLoader,
        arrayOf<Class<*>>(klass),
      InvocationHandler { _, method, args ->
        val thisDescription = formatMethodDescription(klass, method, args)
        // For example, message "offline" and foo(1) on com.a.B gives "offline – com.a.B.foo(1)".
        val fullMessage = if (message != null) "$message – $thisDescription" else thisDescription
        throw UnsupportedOperationException(fullMessage, proxyCreator)
      }
  ).also { @Suppress("UNCHECKED_CAST") return it as T }
}

/**
 * Casts [target] to a type parameter that will be inferred from the return type. Important when
 * the return type isn't a subtype of the argument's type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> cast(target: Any): T = target as T
