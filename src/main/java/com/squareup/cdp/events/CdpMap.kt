/*
 * Checks recursively that a value is a valid CDP tree: primitives, or iterables and string-keyed
 * maps whose elements pass the same check. Any violation throws IllegalArgumentException through
 * require.
 */
package com.squareup.cdp.events

private const val VALID_TYPES_MESSAGE =
  "a String, Number, Boolean, Char, null, or a List<*> or Map<String, *> containing such values"

internal fun Any?.requireValidCdpValue(
  invalidMessage: () -> String = {
    "Expected $VALID_TYPES_MESSAGE, but was: $this"
  }
) {
  when (this) {
    is Iterable<*> -> withIndex().forEach { (i, value) ->
      value.requireValidCdpValue {
        "Expected value at index $i to be $VALID_TYPES_MESSAGE, but was: $value"
      }
    }
    is Map<*, *> -> entries.forEach { (key, value) ->
      require(key is String) { "Expected all keys to be strings but got: $key to $value" }
      // Nested failures report the nearest key or index; for example, {"a": [Object()]} fails with
      // the message for index 0.
      value.requireValidCdpValue {
        "Expected value for key $key to be $VALID_TYPES_MESSAGE, but was: $value"
      }
    }
    else -> require(isValidCdpPrimitive(), invalidMessage)
  }
}

internal fun Any?.isValidCdpPrimitive(): Boolean {
  return this == null || this is String || this is Number || this is Char || this is Boolean
}
