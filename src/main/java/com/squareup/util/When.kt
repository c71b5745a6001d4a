package com.squareup.util

/**
 * An extension to ensure assertive enforcement of
 * `when()` branches evaluated as expressions
 * within client code.
 *
 * NOTE: Usage should be limited to cases
 * in which sealed types or enumerations proliferate.
 */
val Any?.exhaustive: Unit
  get() = Unit
