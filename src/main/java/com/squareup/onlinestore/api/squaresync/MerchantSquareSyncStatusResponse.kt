/*
 * Sync status flags for a merchant; each flag defaults to false when omitted at construction.
 */
package com.squareup.onlinestore.api.squaresync

data class MerchantSquareSyncStatusResponse(
  val initialSyncFinished: Boolean = false,
  val dtcOnly: Boolean = false,
  val hasPayLinks: Boolean = false,
  val syncImages: Boolean = false
)
