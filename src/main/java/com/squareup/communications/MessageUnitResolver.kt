/*
 * Reports what happened to a message unit, named by request token, as viewed, clicked or
 * dismissed.
 */
package com.squareup.communications

interface MessageUnitResolver {

  enum class Resolution {
    VIEWED,
    CLICKED,
    DISMISSED
  }

  fun resolve(
    requestToken: String,
    resolution: Resolution
  )
}
