@file:JvmName("Preconditions")

package com.squareup.util

/**
 * Because this and the block are inlined, the throw runs in the public caller's own frame, so
 * dropping frame 0 removes that function and leaves its caller on top.
 */
private inline fun <T> popStack(block: () -> T): T =
  try {
    block()
  } catch (e: Throwable) {
    val trimmed = e.stackTrace.toMutableList()
    trimmed.removeAt(0)
    e.stackTrace = trimmed.toTypedArray()
    throw e
  }

/**
 * Copy of [checkNotNull], but removes itself from the stack trace.
 */
public fun <T> nonNull(t: T?): T = t ?: popStack { throw NullPointerException("Required value must not be null.") }

/**
 * Copy of [checkNotNull], but removes itself from the stack trace.
 */
public fun <T> nonNull(t: T?, name: String): T {
  return t ?: popStack { throw NullPointerException("$name must not be null") }
}

/**
 * Copy of [require], but removes itself from the stack trace.
 */
public fun <T : CharSequence> nonBlank(value: T, name: String): T {
  if (Strings.isBlank(value)) {
    popStack { throw IllegalArgumentException("$name must not be blank") }
  }
  return value
}

/**
 * Copy of [require], but removes itself from the stack trace.
 */
public fun <T : Collection<*>> nonEmpty(t: T, name: String): T = popStack {
  // The whole body sits inside popStack, so the empty check throws from this function's frame and
  // gets trimmed like the others.
  t.apply {
    if (isEmpty()) {
      throw IllegalArgumentException("$name must not be empty")
    }
  }
}

/**
 * Checks a state precondition using if-else statements rather than asserts.
 */
public fun checkState(condition: Boolean, errorMessage: String) {
  if (!condition) {
    popStack { throw IllegalStateException(errorMessage) }
  }
}

/**
 * Checks a state precondition using if-else statements rather than asserts.
 */
public fun checkState(
  condition: Boolean,
  errorMessageTemplate: String,
  vararg errorMessageArgs: Any?
) {
  // The message is formatted only when the check fails, so passing arguments costs nothing on
  // success.
  if (!condition) popStack {
    throw IllegalStateException(
        String.format(
            errorMessageTemplate,
            *errorMessageArgs
        )
    )
  }
}

/**
 * Checks a state precondition using if-else statements rather than asserts.
 */
public fun checkState(condition: Boolean) {
  if (!condition) {
    popStack { throw IllegalStateException("Check failed.") }
  }
}
