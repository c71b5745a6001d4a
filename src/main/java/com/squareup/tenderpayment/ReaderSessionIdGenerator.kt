/*
 * Returns a new random version 4 UUID on every generate call.
 */
package com.squareup.tenderpayment

import java.util.UUID

import javax.inject.Inject

class ReaderSessionIdGenerator @Inject constructor() {
  fun generate(): UUID = UUID.randomUUID()
}
