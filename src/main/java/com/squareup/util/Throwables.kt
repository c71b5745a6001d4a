@file:JvmName("Throwables")

package com.squareup.util

/**
 * Always throws and never returns; the return type lets callers write `throw propagate(e)` so the
 * compiler treats the path as ended. Unchecked throwables are rethrown unchanged, and checked ones
 * are wrapped.
 */
fun propagate(throwable: Throwable): RuntimeException {
  when (throwable) {
    is RuntimeException -> throw throwable
    is Error -> throw throwable
    else -> throw RuntimeException(throwable)
  }
}

/**
 * Returns the root cause of the given [Throwable] as a string. Assumes no
 * cycles in the exception chain.
 */
fun Throwable?.getRootCause(): String {
  return when (this) {
    // A null throwable yields an empty string rather than throwing.
    null -> ""
    else -> {
      var cause = this
      // Stops at a throwable that names itself as its cause. Longer cycles are not detected.
      while (cause.cause != null && cause.cause !== cause) {
        cause = cause.cause!!
      }
      cause.toString()
    }
  }
}

fun matches(
  throwableClass: Class<out Throwable>,
  throwable: Throwable?
): Boolean {
  return getThrowableOfType(throwableClass, throwable) != null
}

inline fun <reified T : Throwable> Throwable?.getMatchingThrowable(): T {
  return getMatchingThrowable(T::class.java, this)
}

private fun <T> getThrowableOfType(
  throwableClass: Class<T>,
  throwable: Throwable?
): T? {
  // Starts with the throwable itself, so the nearest match to the top of the chain wins.
  var cause = throwable
  while (cause != null) {
    if (throwableClass.isInstance(cause)) {
      @Suppress("UNCHECKED_CAST") // We just ensured that we can safely cast to the given type
      return cause as T
    }
    cause = cause.cause
  }
  return null
}

/**
 * Returns the [Throwable] in the given chain that matches
 * the supplied [Class].
 *
 * @throws IllegalArgumentException if a matching [Throwable]
 *   is not present in the exception chain
 */
@Throws(IllegalArgumentException::class)
fun <T : Throwable> getMatchingThrowable(
  throwableClass: Class<T>,
  throwable: Throwable?
): T {
  val throwableOfType = getThrowableOfType(throwableClass, throwable)
  requireNotNull(throwableOfType) {
    "$throwable cast to $throwableClass"
  }
  return throwableOfType
}

fun <T : Throwable> T.addCauseWithStacktraceUniqueByMessage(): T {
  // initCause fails if a cause is already set, so this suits only throwables built without one. A
  // null message becomes the text "null".
  initCause(
      StacktraceUniqueByMessage(
          messageToHash = message ?: "null"
      )
  )
  return this
}
