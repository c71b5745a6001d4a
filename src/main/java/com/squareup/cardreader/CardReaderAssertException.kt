package com.squareup.cardreader

/**
 * Wrapper for cr_assert errors.
 */
class CardReaderAssertException : RuntimeException {
  constructor(message: String) : super(message)

  /**
   * Puts a frame naming the native class and line ahead of the Java frames, so the assert location
   * tops the trace.
   */
  constructor(message: String, clazz: String, lineNumber: Int) : this(message) {
    // Prepend the native assert location to the stack trace
    val trace = arrayOf(
        StackTraceElement(clazz, "NativeMethod", clazz, lineNumber)
    )
    val existingTrace = stackTrace;
    setStackTrace(arrayOf(*trace, *existingTrace))
  }

  companion object {
    /**
     * Creates an exception for an assert raised in native code.
     */
    @JvmStatic
    fun handleAssert(message: String, clazz: String, lineNumber: Int) =
        CardReaderAssertException(message, clazz, lineNumber)
  }
}
