package com.squareup.onlinestore.repository

import com.squareup.onlinestore.api.squaresync.PayLinkType

/**
 * Maps pay link types to strings.
 */
object PayLinkNameMapper : (PayLinkType) -> String {
  override fun invoke(it: PayLinkType): String {
    // This returns the type's name as is, with no formatting or localization.
    return it.name
  }
}
