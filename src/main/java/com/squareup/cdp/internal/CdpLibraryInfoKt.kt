package com.squareup.cdp.internal

import com.squareup.cdp.internal.json.context.LibraryInfo

/**
 * Information about the library, sent with each message.
 */
internal val LIBRARY_INFO = LibraryInfo(
  name = "data-api-kotlin",
  version = "5.2.6"
)
