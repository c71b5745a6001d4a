package com.squareup.util

/**
 * Allows throwing one [RuntimeException] with a unique stack trace generated from a [messageToHash], without dynamically generating them every time.
 * This can be used when stack traces aren't useful for differentiating exceptions, so long as the [messageToHash] can clearly distinguish them.
 * (Note that the [messageToHash] will not be printed out as a message; only its SHA-1 hash appears in the stack trace.)
 */
internal class StacktraceUniqueByMessage(messageToHash: String) : RuntimeException() {
  init {
    val sha = Strings.createSHA1Hash(messageToHash)
    val declaringClass = "Throwables-$sha"
    val methodName = "addCauseWithStacktraceUniqueByMessage-$sha"
    // Equal messages give equal frames, so reports grouped by stack trace are grouped by message.
    val stacktrace = arrayOf(StackTraceElement(declaringClass, methodName, "$declaringClass.kt", 1))
    stackTrace = stacktrace
  }

  /**
   * Skips capturing the real stack, so construction walks no frames and the synthetic trace set in
   * init stays as is.
   */
  override fun fillInStackTrace(): Throwable = this
}
