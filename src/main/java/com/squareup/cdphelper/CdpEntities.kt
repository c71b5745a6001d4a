package com.squareup.cdphelper

/**
 * The canonical entity "types" that CDP understands.
 */
object CdpEntities {
  /**
   * As a const, this lowercase value is inlined wherever it is used.
   */
  const val MERCHANT = "merchant"
}
